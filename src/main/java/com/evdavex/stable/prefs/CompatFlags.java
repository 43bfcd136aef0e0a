/*
 * Holds two process-wide switches: a plain enabled flag, and a forced flag that isForced also
 * treats as set on every device below API 23.
 */
package com.evdavex.stable.prefs;

import android.os.Build;

public class CompatFlags {
    private static boolean enabled;
    private static boolean forced;


  public static  final boolean isForced() {
        if (forced)
            return true;
        return Build.VERSION.SDK_INT < 23;
    }

    public static final void setEnabled(boolean paramBoolean) {
        CompatFlags.enabled = paramBoolean;
    }

    public static final void setForced(boolean paramBoolean) {
        CompatFlags.forced = paramBoolean;
    }

    public static final boolean isEnabled() {
      return CompatFlags.enabled;
    }
}
