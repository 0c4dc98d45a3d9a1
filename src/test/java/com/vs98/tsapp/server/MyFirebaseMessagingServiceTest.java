/*
 * Feeds push messages into MyFirebaseMessagingService and checks what follows: a stored
 * custom_content row, a posted notification that opens MainActivity, and a call to the
 * NotificationUtils callback. Each test starts from a fresh database holding one camera, CAM-1,
 * whose saved time decides which events are taken. The settings test joins the SettingFragment
 * switches to the service: turning sound off leaves the notification's channel without a sound,
 * and turning the alarm off stops notifications while storing and the callback go on.
 */
package com.vs98.tsapp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;

import com.google.firebase.messaging.RemoteMessage;
import com.lidroid.xutils.DbUtils;
import com.vs98.tsapp.R;
import com.vs98.tsapp.SettingFragment;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Context context;
    private DbUtils db;

    @Before
    public void setUp() throws Exception {
        com.vs98.tsapp.TestSupport.freshDatabase();
        context = RuntimeEnvironment.getApplication();
        db = DBHelper.getInstance(context);
        DevItem dev = new DevItem();
        dev.setDevID("CAM-1");
        dev.setDevName("Door");
        dev.setTime(1_700_000_000_000L);
        db.save(dev);
    }

    /**
     * The callback lives on a singleton, so it is cleared after each test; otherwise a later
     * test's push would reach a list from an earlier one.
     */
    @After
    public void tearDown() {
        NotificationUtils.getInstence().setPushMsgCB(null);
    }

    /**
     * Each call creates a new service instance and hands it a RemoteMessage built from the bundle,
     * with from set to the camera's topic and event_time as a decimal string.
     */
    private void push(String uid, int eventTime) {
        Bundle data = new Bundle();
        data.putString("from", "/topics/" + uid);
        data.putString("uid", uid);
        data.putString("event_time", String.valueOf(eventTime));
        data.putString("event_type", "motion");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void pushForStoredCameraIsStoredNotifiedAndOpensMainScreen() throws Exception {
        final List<custom_content> told = new ArrayList<>();
        NotificationUtils.getInstence().setPushMsgCB(told::add);
        push("CAM-1", 1_700_000_100);

        List<custom_content> stored = db.findAll(custom_content.class);
        assertEquals(1, stored.size());
        assertEquals("motion", stored.get(0).getEvent_type());
        assertEquals(1, notifications().size());
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("com.vs98.tsapp.MainActivity", open.getComponent().getClassName());
        assertEquals("CAM-1", ((custom_content) open.getSerializableExtra("custom_content")).getUid());
        assertEquals(1, told.size());
    }

    @Test
    public void alarmSwitchesOfTheSettingsTabSilenceThenStopTheNotification() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment settings = new SettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        CompoundButton alarm = (CompoundButton) settings.getView().findViewById(R.id.baojin_switch);
        CompoundButton sound = (CompoundButton) settings.getView().findViewById(R.id.baojin_sound_switch);
        assertTrue(alarm.isChecked() && sound.isChecked());
        final List<custom_content> told = new ArrayList<>();
        NotificationUtils.getInstence().setPushMsgCB(told::add);
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        sound.performClick();
        push("CAM-1", 1_700_000_100);
        String channel = notifications().get(0).getChannelId();
        assertNull(manager.getNotificationChannel(channel).getSound());

        alarm.performClick();
        push("CAM-1", 1_700_000_200);
        // With the alarm off the push is still stored and passed to the callback, two of each, yet
        // no second notification is posted.
        assertEquals(2, db.findAll(custom_content.class).size());
        assertEquals(2, told.size());
        assertEquals(1, notifications().size());
    }

    @Test
    public void pushForUnknownCameraOrEarlierEventIsDropped() throws Exception {
        // The saved time 1_700_000_000_000 is in milliseconds; event 1_699_999_999 is one second
        // before it when read as seconds, while the 1_700_000_100 the other tests send is 100
        // seconds after it.
        push("CAM-2", 1_700_000_100);
        push("CAM-1", 1_699_999_999);
        assertTrue(db.findAll(custom_content.class).isEmpty());
        assertTrue(notifications().isEmpty());
    }
}
