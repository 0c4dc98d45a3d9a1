/*
 * Stand-in for the utilcode library's Utils init (not served in the form this app calls).
 */
package com.blankj.utilcode.utils;

import android.content.Context;

/** Keeps the application context that the other helpers here use. */
public class Utils {
    static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
