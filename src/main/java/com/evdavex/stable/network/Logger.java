package com.evdavex.stable.network;

import android.util.Log;

import com.evdavex.stable.request.SwitchConfig;

import java.util.Locale;

/**
 * Log of the request stack; debug lines only while the request switch is on.
 */
public class Logger {
    private static final String TAG = "evdavex-net";

    public static void debug(String msg, Object obj) {
        if (SwitchConfig.getInstance().isEnabled()) {
            Log.d(TAG, msg + (obj != null ? ": " + obj : ""));
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }
}
