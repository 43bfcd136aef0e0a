package com.evdavex.stable.security;

import java.util.Locale;

/**
 * Tells response text that carries script from plain data.
 */
public class UnsafeContentChecker {

    public static boolean isUnsafe(String data) {
        if (data == null) {
            return false;
        }
        String text = data.toLowerCase(Locale.ROOT);
        return text.contains("<script") || text.contains("javascript:");
    }
}
