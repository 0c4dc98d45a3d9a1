/*
 * Stand-in for the utilcode library's AppUtils (not served in the form this app calls).
 */
package com.blankj.utilcode.utils;

import android.content.Context;

public class AppUtils {
    /** The application's name, its label in the manifest. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
