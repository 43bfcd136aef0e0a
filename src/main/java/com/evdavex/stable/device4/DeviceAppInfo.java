/*
 * Process-wide holder of device and app facts, built once from a Context and an AppConfig. The
 * constructor captures the model and display metrics, package data loads lazily on first request,
 * and most flags and URLs are forwarded to the config or to the config loaded by WebviewManager.
 * initialize must run before getInstance, and only the first call's arguments take effect.
 * getDeviceInfo gathers these values into one JSON object and, as a side effect, records the
 * current app version in AppPrefs so that the next call can tell whether the version changed.
 */
package com.evdavex.stable.device4;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.network.DeviceIdUtil;
import com.evdavex.stable.network.NetworkInfo;
import com.evdavex.stable.device.DeviceUtils;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.widget.WidgetManager;

import org.json.JSONObject;

public final class DeviceAppInfo {

    private static DeviceAppInfo instance;

    final private String osVersion = Build.VERSION.RELEASE;

    final private String osType = "android";

    final private String model;

    private ApplicationInfo applicationInfo;

    private Context appContext;

    private DisplayMetrics displayMetrics;

    private String packageName;

    private PackageInfo packageInfo;

    private AppConfig config;

    private DeviceAppInfo(Context context, AppConfig config) {
        String modelString = Build.MODEL;
        // When UpdateUtil.isEmpty reports the model as empty, "unknown" is stored instead.
        this.model = UpdateUtil.isEmpty(modelString) ? "unknown" : modelString;
        this.config = config;
        // initMetrics sets appContext, which loadPackageInfo later depends on, so it has to run
        // here.
        initMetrics(context);
    }

    private void loadPackageInfo() {
        String packName = appContext.getPackageName();
        PackageManager manager = appContext.getPackageManager();
        // A failure leaves packageInfo and applicationInfo null, and the lazy getters try again on
        // their next call.
        try {
            packageInfo = manager.getPackageInfo(packName, 22656);
            applicationInfo = manager.getApplicationInfo(packName, 22656);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DeviceAppInfo initialize(Context context, AppConfig config) {
        // Only the first call constructs the instance; later calls ignore their context and config
        // and return the existing one.
        if (instance == null) {
            instance = new DeviceAppInfo(context, config);
        }
        return instance;
    }

    public static DeviceAppInfo getInstance() {
        // Thrown when initialize has not yet been called.
        if (instance == null) {
            throw new IllegalAccessError("DeviceAndAppInfo is not initialize");
        }
        return instance;
    }

    public String getWidgetVersion() {
        return config.getWidgetVersion();
    }

    public final int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public final int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public boolean isSdkMode() {
        return config.isSdk();
    }

    public boolean isVersionOverridden() {
        return config.isVersionOverridden();
    }

    public JSONObject getDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            AppPrefs preferences = AppPrefs.getInstance();
            // The version stored by the previous call is null on first run, and that case counts
            // as not new.
            String oldAppVersion = preferences.getString("appVersion", null);
            String appVersion = getAppVersion();
            // Example: stored "1.0" and current "1.1" give true; stored "1.1" and current "1.1"
            // give false; stored null gives false.
            boolean isNewVersion = oldAppVersion != null && !appVersion.equals(oldAppVersion);
            // The version is stored before the JSON is built, so a second call in the same run
            // sees a matching value and reports false.
            preferences.putString("appVersion", appVersion);
            json.put("isNewVersion", isNewVersion);
            json.put("appVersion", appVersion);
            json.put("widgetVersion", getWidgetVersion());
            json.put("engineVersion", getEngineVersion());
            // A null key makes getMetaValue fall back to its default channel meta-data keys; if no
            // channel is found, "apicloud" is used.
            String channel = getMetaValue(null);
            json.put("channel", channel == null ? "apicloud" : channel);
            json.put("jailbroken", DeviceUtils.isRooted());
            json.put("model", getModel());
            String manufacturer = Build.MANUFACTURER;
            json.put("manufacturer", "|".equals(manufacturer) ? "unknown" : manufacturer);
            String operator = NetworkInfo.getCarrierName();
            json.put("operator", operator == null ? "unknown" : operator);
            json.put("systemVersion", getSystemVersion());
            json.put("systemType", getSystemType());
            json.put("resolution", getScreenWidth() + "*" + getScreenHeight());
            json.put("width", getScreenWidth());
            json.put("height", getScreenHeight());
            String connectedType = NetworkInfo.detect().getTypeName();
            json.put("connectedType", connectedType != null ? connectedType : "unknown");
            json.put("deviceId", DeviceIdUtil.getDeviceId2(AppContext.getAppContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isStatisticsEnabled() {
        // All three conditions must hold: the statistics flag is set in the loaded config, the
        // channel is non-empty, and the AppPrefs privacy flag is on.
        return WebviewManager.requireInstance().getLoadedConfig().statisticsEnabled &&
                !StringUtils.isEmpty(WebviewManager.requireInstance().getLoadedConfig().channel) &&
                AppPrefs.getInstance().isPrivacyUpdateEnabled();
    }

    public String getStatisticsUrl() {
        return config.getStatisticsUrl();
    }

    public String getUpdateStatusReportUrl() {
        return config.getUpdateStatusReportUrl();
    }

    public String getStartupReportUrl() {
        return config.getStartupReportUrl();
    }

    public boolean isDebugEnabled() {
        return config.isDebugEnabled();
    }

    public String getAppId() {
        return WebviewManager.requireInstance().getLoadedConfig().appId;
    }

    public boolean isTestEnvironment() {
        return config.isTestEnvironment();
    }

    public boolean isCustomAppEnabled() {
        // True only when the loaded appId equals the text "true" and WebviewManager reports that
        // it is not offline-ready.
        return StringUtils.isEqual("true", getAppId()) && !WebviewManager.requireInstance().isOfflineReady();
    }

    public String getCustomVersion() {
        return config.getCustomVersion();
    }

    public boolean isChannelEnabled() {
        return config.isChannelEnabled();
    }

    public String getAppKey() {
        return config.getAppKey();
    }

    public String getServerUrl() {
        return getBaseUrl();
    }

    final public String getAppName() {
        return getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    final public String getAppVersion() {
        PackageInfo temp = getPackageInfo();
        String version = temp.versionName;
        // When the version is overridden, the config's custom version replaces the package
        // versionName.
        return config.isVersionOverridden() ? config.getCustomVersion() : version;
    }

    final public int getVersionCode() {
        PackageInfo temp = getPackageInfo();
        return temp.versionCode;
    }

    final public String getVersionName() {
        PackageInfo temp = getPackageInfo();
        return temp.versionName;
    }

    final public ApplicationInfo getApplicationInfo() {
        // Both package fields are loaded together, so whichever of getApplicationInfo or
        // getPackageInfo runs first triggers loadPackageInfo for both.
        if (applicationInfo == null) {
            loadPackageInfo();
        }
        return applicationInfo;
    }

    public Context getContext() {
        return appContext;
    }

    public final DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }


    public String getBaseUrl() {
        return config.getBaseUrl();
    }

    public String getModel() {
        return model;
    }

    public final PackageInfo getPackageInfo() {
        if (packageInfo == null) {
            loadPackageInfo();
        }
        return packageInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public final int getNetworkCode() {
        return WidgetManager.getSubVersion();
    }

    public final String getChannel() {
        // A non-empty value from AppPrefs.getPrivacyVersion wins; otherwise the channel from the
        // WebviewManager loaded config is returned.
        String privacyChannel = AppPrefs.getInstance().getPrivacyVersion();
        return StringUtils.isEmpty(privacyChannel) ? WebviewManager.requireInstance().getLoadedConfig().channel : privacyChannel;
    }

    public static String getApiVersion() {
        return "v1";
    }

    public String getSystemType() {
        return osType;
    }

    public String getSystemVersion() {
        return osVersion;
    }

    public final String getEngineVersion() {
        Bundle bundle = getApplicationInfo().metaData;
        // Falls back to "1.2.0" when there is no meta-data bundle or when it has no uz_version
        // entry.
        return bundle != null ? (bundle.getString("uz_version") == null ? "1.2.0" : bundle
                .getString("uz_version")) : "1.2.0";
    }

    public String getAppSecret() {
        return WebviewManager.requireInstance().getLoadedConfig().appSecret;
    }

    public String getMetaValue(String key) {
        try {
            Bundle bundle = getApplicationInfo().metaData;
            // With an empty key, the first default meta-data key is tried, and the second is used
            // if the bundle lacks the first.
            if (UpdateUtil.isEmpty(key)) {
                key = UpdateUtil.decodeString("VERfQ0hBTk5FTF9JRA==");
                if (!bundle.containsKey(key)) {
                    key = UpdateUtil.decodeString("QVBJQ0xPVURfQ0hBTk5FTA==");
                }
            }
            Object value = bundle.get(key);
            if (value != null) {
                return value.toString();
            } else {
                return null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private void initMetrics(Context context) {
        // The application context is stored so that the singleton does not hold on to the caller's
        // context, such as an Activity.
        this.appContext = context.getApplicationContext();
        this.packageName = context.getPackageName();

        try {
            WindowManager scrManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            this.displayMetrics = new DisplayMetrics();
            // On API 17 and later, getRealMetrics reports the full display size including system
            // decorations; older versions use getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                scrManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            } else {
                scrManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
