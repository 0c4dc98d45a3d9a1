/*
 * Stand-in for the utilcode library's SizeUtils (not served in the form this app calls), under the name the
 * app calls it by.
 */
package com.blankj.utilcode.utils;

import android.content.res.Resources;

public class c {
    /** dp to pixels on this screen. */
    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
