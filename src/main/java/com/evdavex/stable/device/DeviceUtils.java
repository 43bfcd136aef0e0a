/*
 * Static device probes: a DeviceType from screen size and UI mode, system properties read by
 * reflection on android.os.SystemProperties, a HarmonyOS brand check, and build-type and root
 * heuristics. The reflective lookups catch every exception and fall back to an empty string or
 * false, so callers get a value even on devices without the hidden classes. isRooted caches its
 * file scan in a static field for the process lifetime, and isDebugBuild relies on that scan.
 */
package com.evdavex.stable.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.util.ReflectUtil;
import com.evdavex.stable.util.StringUtils;

import java.io.File;
import java.util.Properties;

public final class DeviceUtils {

    public enum DeviceType {
        PHONE("phone"),
        PAD("pad"),
        DESK("desk"),
        CAR("car"),
        TV("tv"),
        WATCH("watch"),
        APPLIANCE("appliance"),
        VRHEADSET("vrheadset");

        private final String label;

        private DeviceType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    /**
     * Evaluated once when the class loads; true when the build fingerprint names an eng build
     * type.
     */
    public static boolean isEngBuild = Build.FINGERPRINT.contains(":eng/");

    /**
     * Probed in array order by isRooted; the first path that exists ends the scan.
     */
    private static String[] suBinaryPaths = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * Null until the first isRooted call and fixed from then on, so binaries added or removed
     * later are not seen.
     */
    private static Boolean rootCache = null;

    private static Properties systemProperties = new Properties();

    public static boolean isTablet(Context context) {
        // Masking with 0xF keeps the SCREENLAYOUT_SIZE bits; LARGE (3) and XLARGE (4) count as a
        // tablet, while NORMAL (2) gives false.
        return (context.getResources().getConfiguration().screenLayout & 0xF) >= 3;
    }

    /**
     * The tablet check runs first, so a large-screen device in television mode still reports PAD.
     */
    public static DeviceType getDeviceType() {
        Context context = AppContext.getAppContext();
        if (isTablet(context)) {
            return DeviceType.PAD;
        }
        // Below API 13, or when the UiModeManager service is unavailable, every non-tablet device
        // is reported as PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            UiModeManager manager = SystemServices.getUiModeManager(context);
            if (manager == null) {
                return DeviceType.PHONE;
            }
            switch (manager.getCurrentModeType()) {
                case Configuration.UI_MODE_TYPE_TELEVISION:
                    return DeviceType.TV;

                case Configuration.UI_MODE_TYPE_DESK:
                    return DeviceType.DESK;

                case Configuration.UI_MODE_TYPE_CAR:
                    return DeviceType.CAR;

                case Configuration.UI_MODE_TYPE_APPLIANCE:
                    return DeviceType.APPLIANCE;

                case Configuration.UI_MODE_TYPE_WATCH:
                    return DeviceType.WATCH;

                case Configuration.UI_MODE_TYPE_VR_HEADSET:
                    return DeviceType.VRHEADSET;

                case Configuration.UI_MODE_TYPE_NORMAL:
                    return DeviceType.PHONE;

                // Any mode type not listed, such as UI_MODE_TYPE_UNDEFINED (0), is reported as
                // PHONE.
                default:
                    return DeviceType.PHONE;
            }
        }
        return DeviceType.PHONE;
    }

    public static final String getPlatformVersion() {
        try {
            Class serviceClass = ReflectUtil.loadClassOrNull("android.os.SystemProperties");
            // get(String) is static, so the receiver passed to invoke is ignored. A null class
            // from loadClassOrNull causes an exception that the catch turns into "", as does a
            // null or empty property value.
            String platformVersion = (String) serviceClass.getDeclaredMethod("get", String.class).invoke(serviceClass, "hw_sc.build.platform.version");
            if (!(StringUtils.isEmpty(platformVersion))) {
                return platformVersion;
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * A system property (android.os.SystemProperties), or "" when unset or unreadable.
     */
    public static String getSystemProperty(String key) {
        try {
            Class serviceClass = ReflectUtil.loadClassOrNull("android.os.SystemProperties");
            // A null receiver works here because SystemProperties.get(String) is static; a null
            // result is mapped to "".
            String value = (String) serviceClass.getDeclaredMethod("get", String.class).invoke(null, key);
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static final boolean isHarmonyOs() {
        try {
            Class serviceClass = ReflectUtil.loadClassOrNull("com.huawei.system.BuildEx");
            // Only the exact string "harmony" yields true; a missing class or method, or any other
            // brand value, gives false.
            Object osBrand = serviceClass.getMethod("getOsBrand").invoke(serviceClass);
            return "harmony".equals(osBrand);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isDebugBuild() {
        // True for a userdebug fingerprint or when any su path exists; the first call therefore
        // triggers the root scan.
        return Build.FINGERPRINT.contains(":userdebug/") || DeviceUtils.isRooted();
    }

    public static final boolean isTvDevice() {
        return DeviceType.TV == getDeviceType();
    }

    // Checks for a su binary once and caches the result
    public static boolean isRooted() {
        if (rootCache != null) {
            return rootCache;
        }
        // An exception from exists(), such as a SecurityException, is printed and the scan moves
        // on to the next path.
        for (String path : suBinaryPaths) {
            try {
                if (new File(path).exists()) {
                    rootCache = new Boolean(true);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No path matched, so false is cached and later calls skip the scan.
        if (rootCache == null) {
            rootCache = new Boolean(false);
        }
        return rootCache;
    }

}
