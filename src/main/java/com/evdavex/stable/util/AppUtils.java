package com.evdavex.stable.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.evdavex.stable.device.SystemServices;
import com.evdavex.stable.log.Logger;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Utility class for the current process.
 */
public class AppUtils {

    private static ProcessInfo cachedProcessInfo;
    private static String cachedProcessName;

    private static String readCurrentProcessName() {
        try {
            Class<?> ActivityThread = Class.forName("android.app.ActivityThread", false,
                    Application.class.getClassLoader());
            Method method = ActivityThread.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object result = method.invoke(null);
            if (result instanceof String) {
                return (String) result;
            }
        } catch (Throwable ignore) {
            Logger.logWarn("ProcessUtil: " + ignore.getMessage());
        }
        return null;
    }

    public static ProcessInfo getProcessInfo(Context context) {

        // use cached value
        if (cachedProcessInfo != null) {
            return cachedProcessInfo;
        }

        final String appPackageName = context.getPackageName();
        final String processName = getProcessName(context);
        boolean isMainProcess = processName != null && appPackageName.equals(processName);
        boolean isIsolatedProcess = isIsolatedProcess();
        cachedProcessInfo = new ProcessInfo(isMainProcess, isIsolatedProcess, processName);

        return cachedProcessInfo;
    }

    public static final boolean isIsolatedProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.os.Process.isIsolated();
        }

        final int uid = android.os.Process.myUid();

        // uid range checked for isolated processes
        final int FIRST_ISOLATED_UID = 99000;
        final int LAST_ISOLATED_UID = 99999;

        return uid >= FIRST_ISOLATED_UID && uid <= LAST_ISOLATED_UID;
    }

    public static boolean isMainProcess(Context context) {
        final String appPackageName = context.getPackageName();
        final String processName = getProcessName(context);
        return processName != null && appPackageName.equals(processName);
    }

    public static String getProcessName(Context context) {

        // cached value
        if (!StringUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        // 1st read direct from API
        String processName = getApplicationProcessName();
        if (!StringUtils.isEmpty(processName)) {
            cachedProcessName = processName;
            return cachedProcessName;
        }

        // 2nd try class reflection
        processName = readCurrentProcessName();
        if (!StringUtils.isEmpty(processName)) {
            cachedProcessName = processName;
            return cachedProcessName;
        }

        // 3rd ask the ActivityManager
        processName = getProcessNameFromActivityManager(context);
        cachedProcessName = processName;
        return cachedProcessName;
    }

    private static String getApplicationProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    private static String getProcessNameFromActivityManager(Context context) {
        if (context == null) {
            return null;
        }
        try {
            android.app.ActivityManager am = SystemServices.getActivityManager(context);
            if (am != null) {
                List<android.app.ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                if (runningProcesses != null) {
                    int pid = android.os.Process.myPid();
                    for (android.app.ActivityManager.RunningAppProcessInfo procInfo : runningProcesses) {
                        if (procInfo.pid == pid) {
                            return procInfo.processName;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // ignored
        }
        return null;
    }

    public static class ProcessInfo {
        private final boolean mainProcess;
        private final String processName;
        private final boolean isolated;

        public final boolean isIsolated() {
            return isolated;
        }

        public final boolean isMainProcess() {
            return mainProcess;
        }

        /**
         * Any process other than the app's main one, such as a service's own process.
         */
        public final boolean isSubProcess() {
            return !mainProcess;
        }

        @Override
        public String toString() {
            return "" + processName;
        }

        private ProcessInfo(boolean appProcess, boolean isolated, String processName) {
            this.mainProcess = appProcess;
            this.processName = processName;
            this.isolated = isolated;
        }
    }
}
