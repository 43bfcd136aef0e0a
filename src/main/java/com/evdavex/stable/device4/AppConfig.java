/*
 * Abstract configuration that subclasses fill with environment flags, keys and two server roots.
 * The final methods derive the SDK flag and three report endpoints from those roots, so a subclass
 * supplies only the base values.
 */
package com.evdavex.stable.device4;

public abstract class AppConfig {

    public final boolean isSdk() {
        return "sdk".equals(getSdkType());
    }

    public abstract String getSdkType();

    public abstract String getAppChannel();

    /**
     * The statistics and update-status URLs are built on the app channel value, while the startup
     * report URL is built on getBaseUrl instead.
     */
    final public String getStatisticsUrl() {
        return getAppChannel() + "/AM_Service_API/StatisticAnalysis";
    }

    final public String getUpdateStatusReportUrl() {
        return getAppChannel() + "/AM_Service_API/IncpkgUpdateStatusReport";
    }

    final public String getStartupReportUrl() {
        return getBaseUrl() + "/AM_Service_API/StartupReport";
    }

    public abstract String getBaseUrl();

    public String getWidgetVersion() {
        return "1.0.0";
    }

    public abstract boolean isVersionOverridden();

    public abstract boolean isTestEnvironment();

    public abstract boolean isDebugEnabled();

    public abstract String getCustomVersion();

    public abstract boolean isChannelEnabled();

    public abstract String getAppKey();

    public abstract String getAppId();
}
