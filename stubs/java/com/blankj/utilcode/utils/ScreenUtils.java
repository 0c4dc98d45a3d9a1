/*
 * Stand-in for the utilcode library's ScreenUtils (not served in the form this app calls).
 */
package com.blankj.utilcode.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

public class ScreenUtils {
    /** The screen's width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Turns the activity back to portrait. */
    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
