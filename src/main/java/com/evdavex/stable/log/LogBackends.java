/*
 * Picks one logging backend and keeps it for later calls. The first call to getBackend checks by
 * reflection whether an external logger class loads, and creates a MipmLogBackend if it does or a
 * BaseLogBackend if not. init and openUi pass their calls to that stored instance.
 */
package com.evdavex.stable.log;

import android.content.Context;

import com.evdavex.stable.util.ReflectUtil;
import com.evdavex.stable.util.StringUtils;

public final class LogBackends {

    private static boolean externalLoggerPresent;
    private static BaseLogBackend backend;

    /**
     * Once a backend exists it is returned as is, so the class check runs only until the first
     * backend is created.
     */
    final static BaseLogBackend getBackend() {
        if (backend != null) {
            return backend;
        }
        if (isExternalLoggerAvailable()) {
            backend = new MipmLogBackend();
        } else {
            backend = new BaseLogBackend();
        }
        return backend;
    }

    /**
     * Runs the reflective lookup again on each call and overwrites the flag, so the flag holds the
     * latest result.
     */
    final static boolean isExternalLoggerAvailable() {
        String targetClass = StringUtils.decode("Y29tLnlvbnlvdS5taXBtLnNkay5Mb2dDYXQ=");
        if (ReflectUtil.loadClassOrNull(targetClass) != null) {
            externalLoggerPresent = true;
        } else {
            externalLoggerPresent = false;
        }
        return externalLoggerPresent;
    }

    public final static void init(Context context) {
        getBackend().init(context);
    }

    public final static void openUi(Context context, String appId, boolean autoClose) {
        getBackend().openUi(context, appId, autoClose);
    }
}
