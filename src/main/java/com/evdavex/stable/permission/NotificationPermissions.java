/*
 * Reports whether the app may post notifications and opens the app's notification settings.
 * isNotificationEnabled picks a strategy by device API level: NotificationManager on N and later,
 * a reflective AppOpsManager query from KitKat up to N, and a fixed true below KitKat, where no
 * check is made.
 */
package com.evdavex.stable.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.evdavex.stable.device.IntentUtils;
import com.evdavex.stable.device.SystemServices;
import com.evdavex.stable.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationPermissions {
    /**
     * Calls AppOpsManager.checkOpNoThrow through reflection with the OP_POST_NOTIFICATION op, the
     * app's uid and the package name; a returned mode of 0 (MODE_ALLOWED) means notifications are
     * enabled.
     */
    private static boolean isNotificationEnabledLegacy(Context context) {
        AppOpsManager appOps = SystemServices.getAppOpsManager(context);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String packageName = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class appOpsClazz = ReflectUtil.loadClassOrNull(AppOpsManager.class.getName());
            Method mCheckOpNoThrowMethod = appOpsClazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");
            int value = ((Integer) mCheckOpNoThrowMethod.invoke(appOps, ((Integer) opPostNotificationValue.get(Integer.class)).intValue(), Integer.valueOf(uid), packageName)).intValue();
            if (value == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SystemServices.getNotificationManager(context).areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isNotificationEnabledLegacy(context);
        } else {
            return true;
        }
    }

    public static void openNotificationSettings(Context context) {
        IntentUtils.openAppNotificationSettings(context);
    }
}
