/*
 * Singleton that wires the report components to one shared DeviceAppInfo and decides, from
 * configuration flags, which reports run at startup. The constructor initializes DeviceAppInfo
 * first because every component receives it. startReports branches on whether an app id is loaded,
 * and the lifecycle methods forward pause, resume and finish to the session manager. Handlers
 * added later are passed to the event manager and to the page or crash tracker.
 */
package com.evdavex.stable.device4;

import android.content.Context;

import com.evdavex.stable.tracker.CrashTracker;
import com.evdavex.stable.tracker.PageTracker;
import com.evdavex.stable.splash.UpdateChecker;
import com.evdavex.stable.update2.DataHandler;
import com.evdavex.stable.update2.EventHandler;
import com.evdavex.stable.update2.EventManager;
import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.session.SessionManager;
import com.evdavex.stable.launch.LaunchInfoFetcher;

/**
 * SDK常用静态组件
 */
public class SdkCore {

    private static SdkCore instance;

    private DeviceAppInfo appInfo;

    private SessionManager sessionManager;

    private EventManager eventManager;

    private PageTracker pageTracker;

    private CrashTracker crashTracker;

    private UpdateChecker updateChecker;

    private LaunchInfoFetcher launchInfoFetcher;

    private SdkCore(Context context, AppConfig config) {
        // This has to run before the components below, since each of them takes this instance.
        appInfo = DeviceAppInfo.initialize(context, config);
        sessionManager = SessionManager.getInstance(context, appInfo);
        eventManager = new EventManager(appInfo);
        updateChecker = new UpdateChecker(appInfo);
        pageTracker = new PageTracker(appInfo);
        crashTracker = new CrashTracker(appInfo);
        launchInfoFetcher = new LaunchInfoFetcher(appInfo);
    }

    private void reportStartupAsync() {
        // Each thread gets a unique name suffix from CacheKeys.nextId. The event report and then
        // the session startup report run in that order, off the caller's thread.
        new Thread("Acme-startupReport-" + CacheKeys.nextId()) {
            @Override
            public void run() {
                eventManager.reportStartup();
                sendStartupReport();
            }
        }.start();
    }

    private void reportStartupYmpdAsync() {
        new Thread("Acme-startupReport-YMPD-" + CacheKeys.nextId()) {
            @Override
            public void run() {
                eventManager.reportStartupYmpd();
                sendStartupReport();
            }
        }.start();
    }


    final public void onAppPause() {
        UpdateUtil.logInfo("MAM DisPatchAppPause");
        sessionManager.dispatchAppPause();
    }

    final public void onAppResume() {
        UpdateUtil.logInfo("MAM DisPatchAppResume");
        sessionManager.dispatchAppResume();
    }

    final public void startReports() {
        // Without an app id, only the plain startup report can run, and only in the test
        // environment with the channel or debug flag enabled.
        if (StringUtils.isEmpty(appInfo.getAppId())) {
            if (appInfo.isTestEnvironment() && (appInfo.isChannelEnabled() || appInfo.isDebugEnabled())) {
                reportStartupAsync();
            }
        } else {
            // With an app id, each report has its own condition, so several of them may run
            // together.
            if (appInfo.isCustomAppEnabled()) {
                reportStartupYmpdAsync();
            }
            if (appInfo.isTestEnvironment() && appInfo.isChannelEnabled()) {
                pageTracker.report();
            }
            if (appInfo.isTestEnvironment() && appInfo.isDebugEnabled()) {
                crashTracker.report();
            }
            // Launch info is fetched only when the loaded appSecret equals the text "true".
            if (StringUtils.isEqual("true", appInfo.getAppSecret())) {
                launchInfoFetcher.fetch();
            }
        }
        // This check sits outside both branches, so the update check depends only on
        // isStatisticsEnabled.
        if (appInfo.isStatisticsEnabled()) {
            updateChecker.checkUpdate();
        }
    }

    final public void sendStartupReport() {
        // Outside the test environment nothing is sent, including the call made at the end of both
        // startup threads.
        if (!appInfo.isTestEnvironment()) {
            return;
        }
        sessionManager.reportStartup();
    }

    final public static SdkCore getInstance(Context context, AppConfig appConfig) {
        // As with DeviceAppInfo.initialize, later calls ignore their arguments.
        if (instance == null) {
            instance = new SdkCore(context, appConfig);
        }
        return instance;
    }

    final public void onAppFinish() {
        UpdateUtil.logInfo("MAM DisPatchAppFinish");
        sessionManager.dispatchAppFinish();
    }

    public void addEventHandler(EventHandler handler) {
        // The same handler is passed to both the event manager and the page tracker.
        eventManager.setListener(handler);
        pageTracker.addEventHandler(handler);
    }

    public void addDataHandler(DataHandler handler) {
        eventManager.setCallback(handler);
        crashTracker.addDataHandler(handler);
    }
}
