package com.vs98.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that sets its layout, then its views. Holds the list of every open screen of the app
 * (MyAppLication keeps it), which exitApp closes.
 */
public abstract class BaseActivity extends Activity {
    public static List<Activity> activities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        initViews();
    }

    abstract void setLayout();

    abstract void initViews();

    public void goBack() {
        finish();
    }

    public static void openActivity(Activity activity, Class<? extends Activity> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /** Closes every open screen. */
    public static void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
