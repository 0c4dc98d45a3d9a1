package com.vs98.tsapp.util;

public class InputValidator {
    /** True when every value is non-null and not empty. */
    public static boolean notEmpty(String... values) {
        for (String v : values) {
            if (v == null || v.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
