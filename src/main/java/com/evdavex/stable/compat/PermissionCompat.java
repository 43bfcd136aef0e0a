package com.evdavex.stable.compat;

import android.content.Context;
import android.os.Process;

/**
 * Permission checks that work on every API level.
 */
public final class PermissionCompat {

    /**
     * 0 (PackageManager.PERMISSION_GRANTED) when this process holds the permission, else -1.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
