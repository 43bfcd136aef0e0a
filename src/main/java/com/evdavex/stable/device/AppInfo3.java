package com.evdavex.stable.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.evdavex.stable.context.AppContext;

/**
 * Process-wide facts of the app package (name, version), read through one AppInfo2.
 */
public final class AppInfo3 {
    private static AppInfo3 instance;
    private final Context context;
    private final AppInfo2 packageHelper;

    private AppInfo3(Context context) {
        this.context = context.getApplicationContext();
        this.packageHelper = new AppInfo2(context);
    }

    /**
     * The first call fixes the context; later calls return the same instance.
     */
    public static synchronized AppInfo3 from(Context context) {
        if (instance == null) {
            instance = new AppInfo3(context);
        }
        return instance;
    }

    /**
     * Uses the engine's context (AppContext), so it works only once the engine has one.
     */
    public static AppInfo3 getInstance() {
        return from(AppContext.getAppContext());
    }

    public AppInfo2 getPackageHelper() {
        return packageHelper;
    }

    /**
     * The app's label; "" when the package can't be read.
     */
    public String getAppName() {
        ApplicationInfo info = packageHelper.getApplicationInfo();
        if (info == null) {
            return "";
        }
        return info.loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The package's versionName; "" when the package can't be read.
     */
    public String getAppVersion() {
        PackageInfo info = packageHelper.getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }
}
