/*
 * Stand-in for the utilcode library's SizeUtils (not served in the form this app calls).
 */
package com.blankj.utilcode.utils;

import android.content.res.Resources;

public class SizeUtils {
    /** dp to pixels on this screen. */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
