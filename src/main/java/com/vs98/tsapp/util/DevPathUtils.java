package com.vs98.tsapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's preferences: each device's cover snapshot path, keyed by its
 * devID, and the app's switches.
 */
public class DevPathUtils {
    private static final String PREFS = "DevPath";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPath(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /** Remembers path as the cover snapshot of the device devId. */
    public static void saveSnapshot(Context context, String devId, String path) {
        prefs(context).edit().putString(devId, path).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
