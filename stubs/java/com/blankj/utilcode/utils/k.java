/*
 * Stand-in for the utilcode library's TimeUtils (not served in the form this app calls), under the name the
 * app calls it by.
 */
package com.blankj.utilcode.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class k {
    /** The time in milliseconds written with the pattern. */
    public static String a(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
