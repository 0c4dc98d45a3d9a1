/*
 * Stand-in for the utilcode library's AppUtils (not served in the form this app calls), under the name the
 * app calls it by.
 */
package com.blankj.utilcode.utils;

import android.content.Context;

public class a_2 {
    /** The application's name, its label in the manifest. */
    public static String a(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
