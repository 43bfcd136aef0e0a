package com.evdavex.stable.device3;

import android.os.Build;

import com.evdavex.stable.device.DeviceUtils;

/**
 * The platform level and the vendor systems whose status bar needs vendor calls (MIUI, Flyme).
 */
public final class DeviceInfo {

    public static final int sdkInt = Build.VERSION.SDK_INT;

    public static final int apiLevel = Build.VERSION.SDK_INT;

    private DeviceInfo() {
    }

    public static boolean isMiui() {
        return DeviceUtils.getSystemProperty("ro.miui.ui.version.name").length() > 0;
    }

    /**
     * The MIUI major version ("V12" gives 12); 0 when not MIUI or not readable.
     */
    public static int getMiuiVersion() {
        String name = DeviceUtils.getSystemProperty("ro.miui.ui.version.name");
        try {
            return Integer.parseInt(name.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isMeizu() {
        String brand = Build.BRAND != null ? Build.BRAND.toLowerCase() : "";
        String display = Build.DISPLAY != null ? Build.DISPLAY.toLowerCase() : "";
        return brand.contains("meizu") || display.contains("flyme");
    }
}
