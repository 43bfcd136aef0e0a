/*
 * Stand-in for the MIPM monitoring SDK (outside code that log.MipmLogBackend calls): the called
 * members only. There is no monitoring service here: the UI can't be opened and performance
 * collection is off.
 */
package com.yonyou.mipm.sdk;

import android.content.Context;

public final class MIPM {
    private static CloseListener closeListener;

    private MIPM() {
    }

    public static void init(Context context) {
    }

    public static boolean isPerformanceEnable() {
        return false;
    }

    /**
     * No viewer to show: the UI closes at once, telling the close listener.
     */
    public static void openUI(Context context, String appId) {
        CloseListener listener = closeListener;
        if (listener != null) {
            listener.onClose(appId);
        }
    }

    public static void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }
}
