/*
 * Process-wide runtime switches: an enabled flag that is mirrored into SwitchConfig, and a worker
 * thread count that defaults to the processor count. init installs CredentialProvider and then
 * seeds SwitchConfig with the current flag.
 */
package com.evdavex.stable.images;

import android.content.Context;

import com.evdavex.stable.request.CredentialProvider;
import com.evdavex.stable.request.SwitchConfig;

public class RuntimeConfig {
    private static boolean enabled = true;
    private static int threadCount = Runtime.getRuntime().availableProcessors();

    public static void init(Context context) {
        CredentialProvider.install(context);
        SwitchConfig.init(RuntimeConfig.isEnabled());

    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        RuntimeConfig.enabled = enabled;
        SwitchConfig.getInstance().setEnabled(enabled);
    }

    public static void setThreadCount(int count) {
        // Zero or negative counts are ignored and the previous value stays.
        if (count <= 0) {
            return;
        }
        int maxLimit = Runtime.getRuntime().availableProcessors() * 4;
        // Capped at four times the processor count: with 4 processors a request for 20 gives 16,
        // and a request for 8 stays 8.
        threadCount = count > maxLimit ? maxLimit : count;
    }

    public static int getThreadCount() {
        return threadCount;
    }

}
