package com.fenvolia.common;

/**
 * Static helpers that most of the app calls.
 */
public class Util {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String join(String[] values, String separator) {
        if (values == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
