package com.uzmap.pkg.uzcore.external;

import android.content.Context;

import com.evdavex.stable.util.AppUtils;

/**
 * The engine's native helpers. The codec of packed resources and its key are hidden: no key is
 * given and data passes through unchanged.
 */
public final class a {

    private a() {
    }

    /**
     * Packed resource bytes; returned as given.
     */
    public static byte[] a(byte[] data, String key) {
        return data;
    }

    /**
     * The hidden key prefix: none.
     */
    public static String b(Object seed) {
        return "";
    }

    /**
     * True in the app's main process.
     */
    public static boolean d(Context context) {
        return AppUtils.isMainProcess(context);
    }
}
