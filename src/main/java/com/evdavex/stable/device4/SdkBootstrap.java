package com.evdavex.stable.device4;

import android.content.Context;

import com.evdavex.stable.images.RuntimeConfig;
import com.evdavex.stable.tracker.CrashTracker;
import com.evdavex.stable.util.AppUtils;

/**
 * First setup of the report and HTTP services in each process: the request stack's settings and,
 * in the main process, the recording of crashes.
 */
public class SdkBootstrap {

    public static void init(Context context, AppUtils.ProcessInfo process) {
        RuntimeConfig.init(context);
        if (process.isMainProcess()) {
            CrashTracker.install(context);
        }
    }
}
