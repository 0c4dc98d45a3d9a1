/*
 * Stand-in for the utilcode library's ScreenUtils (not served in the form this app calls), under the name the
 * app calls it by.
 */
package com.blankj.utilcode.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

public class i {
    /** The screen's width in pixels. */
    public static int a() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Turns the activity back to portrait. */
    public static void a(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
