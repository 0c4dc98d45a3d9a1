package com.vs98.tsapp.others;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vs98.tsapp.BaseActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.util.DevPathUtils;

import java.util.Collections;

/**
 * The application: keeps its context for the classes that need one early (DBHelper's paths), sets up
 * the image loader and reads the app's switches.
 */
public class MyAppLication extends Application {
    private static MyAppLication instance;

    /** Whether live view may play over mobile data without asking. */
    public static boolean flowEnabled;
    public static boolean alarmEnabled;
    public static boolean alarmSoundEnabled;
    /** Set when live view saved a new cover snapshot, so the device list reloads its covers. */
    public static boolean coverChanged;
    /** Set once the user accepted playing over mobile data. */
    public static boolean alertFlag;

    public static DisplayImageOptions roundedOptions;
    public static DisplayImageOptions tulipOptions;
    public static DisplayImageOptions tulipFailOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every screen of the app, the main screen included, is listed for BaseActivity.exitApp.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                BaseActivity.activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                BaseActivity.activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        com.blankj.utilcode.utils.Utils.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        roundedOptions = options().displayer(new RoundedBitmapDisplayer(20)).build();
        tulipOptions = options().build();
        tulipFailOptions = options().showImageOnFail(R.drawable.tulips).build();
        flowEnabled = DevPathUtils.getBoolean(this, "key_flow", false);
        // Alarms are notified, with sound, until the settings tab turns them off.
        alarmEnabled = DevPathUtils.getBoolean(this, "key_baojin", true);
        alarmSoundEnabled = DevPathUtils.getBoolean(this, "key_baojin_sound", true);
    }

    private static DisplayImageOptions.Builder options() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tulips)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565);
    }

    /** Adds or removes the device's id among the push tags, so its alarms are pushed to this phone. */
    public void updateAlias(boolean add, String devID) {
        if (add) {
            JPushInterface.addTags(this, 0, Collections.singleton(devID));
        } else {
            JPushInterface.deleteTags(this, 0, Collections.singleton(devID));
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    public static MyAppLication getInstance() {
        return instance;
    }
}
