package com.vs98.tsapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
    /** Milliseconds since the epoch as local time in the given SimpleDateFormat pattern. */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A password shorter than 8 characters, or of digits only or letters only. */
    public static boolean isWeakPassword(String pwd) {
        return pwd.length() < 8 || pwd.matches("\\d+|[a-zA-Z]+");
    }
}
