/*
 * Keeps one process-wide instance holding the display size, density, touch slop and a minimum
 * touch size, all read from the first Context passed to getInstance. Orientation, screen type,
 * density and the debuggable flag are static and shared by every caller. Package, version and
 * metadata queries go to a helper that is fetched from AppInfo3 on first use and then cached. The
 * static dpToPx and pxToDp read the static density, which starts from the system display metrics
 * and is replaced when the instance is built.
 */
package com.evdavex.stable.frame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.evdavex.stable.device.AppInfo2;
import com.evdavex.stable.device.AppInfo3;
import com.evdavex.stable.device.DeviceUtils;
import com.evdavex.stable.device3.StatusBarUtil;
import com.evdavex.stable.compat.LayoutUtils2;

public class AppEnv {

    /**
     * Set from system resources when the class loads, so the conversions work before any instance
     * exists; initMetrics later overwrites it with the context's metrics.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    private static AppEnv instance;
    /**
     * Stays -1 until setOrientation is called, and isPortrait returns false in that state.
     */
    private static int orientation = -1;
    private static int screenType = 0;

    public static boolean debuggable = false;

    public int screenHeight;

    public int screenWidth;

    private DisplayMetrics metrics;

    public int screenDensityDpi;

    public int touchSlop;

    public int minTouchSize;

    private AppInfo2 packageHelper;


    private AppEnv(Context context) {
        initMetrics(context);
    }

    /**
     * Creates the instance lazily with no synchronization; only the first caller's Context is used
     * and any later Context is ignored.
     */
    public static AppEnv getInstance(Context context) {
        if (AppEnv.instance == null) {
            AppEnv.instance = new AppEnv(context);
        }
        return AppEnv.instance;
    }

    public static boolean isPortrait() {
        return (orientation == 2 || orientation == 0);
    }

    /**
     * Returns null if getInstance has not run yet.
     */
    public static AppEnv peekInstance() {
        return AppEnv.instance;
    }

    public static void setScreenType(int screenType) {
        if (AppEnv.screenType != screenType) {
            AppEnv.screenType = screenType;
        }
    }

    /**
     * Fetched on the first call and cached for the life of the instance.
     */
    public AppInfo2 getPackageHelper() {
        if (packageHelper == null) {
            packageHelper = AppInfo3.getInstance().getPackageHelper();
        }
        return packageHelper;
    }


    public PackageInfo getPackageInfo() {
        return getPackageHelper().getPackageInfo();
    }

    public boolean isOnline() {
        return getPackageHelper().isDebuggableApp();
    }

    public boolean isFullscreen() {
        return getPackageHelper().isSecondaryReservedPackage();
    }

    /**
     * Compares the package's version name to the literal "0.0.0".
     */
    public boolean isDefaultVersion() {
        return "0.0.0".equals(getVersionName());
    }

    public boolean isInstalled() {
        return getPackageHelper().isReservedPackage();
    }

    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    private void initMetrics(Context context) {
        DisplayMetrics displayMetrics = LayoutUtils2.getDisplayMetrics(context);
        metrics = displayMetrics;
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        density = displayMetrics.density;
        this.screenDensityDpi = displayMetrics.densityDpi;
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // 45 density-independent units in pixels, truncated toward zero; e.g. a density of 2.75
        // gives 123.
        minTouchSize = (int) (45.0F * density);
        // Overwrites the static screen type with the night mode value at construction.
        screenType = StatusBarUtil.getNightMode(context);
        loadDebugFlag(context);
    }

    public static void setOrientation(int annualTable) {
        if (AppEnv.orientation != annualTable) {
            AppEnv.orientation = annualTable;
        }
    }

    public ApplicationInfo getAppInfo() {
        return getPackageHelper().getApplicationInfo();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel; e.g. a density of 3.0 and 10 dp gives 30.
        return Math.round(density * dp);
    }

    public static int pxToDp(int px) {
        // Adding 0.49 before Math.round pushes results upward; e.g. with a density of 3.0, 10 px
        // gives 3.33 + 0.49 = 3.82, which rounds to 4.
        return Math.round(0.49F + ((float) px) / density);
    }

    private void loadDebugFlag(Context context) {
        // Sets the static debuggable flag from DeviceUtils.isTvDevice; the context argument is not
        // read.
        debuggable = DeviceUtils.isTvDevice();
    }

    public String getDataDir() {
        return getAppInfo().dataDir;
    }

    public String getMetaData(String key) {
        return getPackageHelper().getMetaData(key);
    }
}
