/*
 * Stand-in for the utilcode library's SPUtils (not served in the form this app calls).
 */
package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Booleans kept in the named shared preferences. */
public class SPUtils {
    private final SharedPreferences sp;

    public SPUtils(String name) {
        sp = Utils.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
