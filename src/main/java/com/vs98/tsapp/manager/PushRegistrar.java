/*
 * Subscribes every stored camera's id as a Firebase Messaging topic, or unsubscribes it, and reads
 * the device list from the database each time. registerIfEnabled first checks the
 * "baidu_push_enable" preference, which counts as on when it is unset. unregisterDevices has no
 * such check. If reading the database fails, the error is printed and the list is taken as empty,
 * so the loops do nothing.
 */
package com.vs98.tsapp.manager;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.util.PreferenceHelper;

import java.util.Collections;
import java.util.List;

/**
 * Registers the stored cameras for push: each camera's id is a push topic its alarms arrive on
 * (MyFirebaseMessagingService). registerIfEnabled registers them while push is on in the settings tab.
 */
public class PushRegistrar {
    private static PushRegistrar instance;

    /**
     * Synchronized so that two threads asking first cannot each create an instance.
     */
    public static synchronized PushRegistrar getInstance() {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        return instance;
    }

    public void registerIfEnabled(Context context) {
        if (PreferenceHelper.getInstance(context).getBoolean("baidu_push_enable", true)) {
            registerDevices();
        }
    }

    public void registerDevices() {
        for (DevItem item : storedDevices()) {
            FirebaseMessaging.getInstance().subscribeToTopic(item.getDevID());
        }
    }

    public void unregisterDevices() {
        for (DevItem item : storedDevices()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(item.getDevID());
        }
    }

    private List<DevItem> storedDevices() {
        try {
            // Uses the application context, so it does not depend on any activity being alive.
            return DBHelper.getInstance(MyAppLication.getAppContext()).findAll(DevItem.class);
        } catch (DbException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }
}
