/*
 * Stand-in for the utilcode library's SPUtils (not served in the form this app calls), under the name the
 * app calls it by.
 */
package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Booleans kept in the named shared preferences. */
public class h {
    private final SharedPreferences sp;

    public h(String name) {
        sp = m.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void a(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean b(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
