/*
 * Stand-in for the utilcode library's NetworkUtils (not served in the form this app calls), under the name the
 * app calls it by.
 */
package com.blankj.utilcode.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class f {
    /** Whether the phone has a connected network. */
    public static boolean a() {
        ConnectivityManager cm = (ConnectivityManager) m.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
