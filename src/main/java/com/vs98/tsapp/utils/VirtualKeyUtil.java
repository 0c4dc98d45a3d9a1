/*
 * Reports on the system navigation bar: whether the platform's own resource says the device shows
 * one, and whether one takes screen space at this moment.
 */
package com.vs98.tsapp.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * The on-screen navigation keys: whether the phone has them and whether they take screen space now.
 */
public class VirtualKeyUtil {
    public static boolean hasNavigationBar(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the resource does not exist, so such a device reads as
        // having no bar.
        return id != 0 && res.getBoolean(id);
    }

    public static boolean isNavigationBarShown(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics(), shown = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(shown);
        // A bar that is shown at the bottom or the side leaves the app less height or width than
        // the real display has.
        return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
    }
}
