/*
 * Null-aware checks: one is true for null or "", and in the other two nulls compare equal.
 */
package com.solrolix.crosspromotion.util;

public class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean compare(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
