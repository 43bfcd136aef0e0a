/*
 * Sends the app's startup report to the update server and acts on the reply. Both report methods
 * build the same request from DeviceAppInfo values and session info, and switch to the _s URL and
 * an AES body when an API version exists. handleResponse may refresh the stored launcher config
 * and image, start patching through the UpdateManager bridge, or pass the parsed state to the
 * EventHandler. handleYmpdResponse stops after resetting the session state. The bridge forwards
 * UpdateManager events to the DataHandler, which it reads each time an event fires.
 */
package com.evdavex.stable.update2;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.device4.UpdateUtil;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.update.LauncherConfig;
import com.evdavex.stable.update.UpdateParser;
import com.evdavex.stable.update.WidgetPackage;
import com.evdavex.stable.session.SessionManager;

import java.io.File;
import java.util.List;

public final class EventManager {

    /**
     * Receives the parsed state when the reply is not up to date; while it is null, such replies
     * are dropped.
     */
    private EventHandler listener;
    private DeviceAppInfo appContext;
    private DataHandler callback;

    private UpdateManager bridge;

    public EventManager(DeviceAppInfo appContext) {
        this.appContext = appContext;
        // Adapter that forwards the update manager's patch list, progress, confirmation and
        // completion events to callback.
        this.bridge = new UpdateManager(appContext) {
            @Override
            public void onPatchListLoaded(List<WidgetPackage> list) {
                if (callback != null) {
                    callback.onPatchList(list);
                }
            }

            @Override
            public void onStatusChanged(int state, int index, int total, double percent, String msg) {
                if (callback != null) {
                    callback.onStatusChanged(state, index, total, percent, msg);
                }
            }

            @Override
            public void confirmPatch(ActionEvent event) {
                // With no callback to ask, the patch is approved by default.
                if (callback == null) {
                    event.onResult(true);
                } else {
                    callback.onAction(event);
                }
            }

            @Override
            public void onPatchFinished(boolean isAllFinished, WidgetPackage pack) {
                if (callback != null) {
                    callback.onPatchFinished(isAllFinished, pack);
                }
            }
        };
    }

    public final void setListener(EventHandler handler) {
        this.listener = handler;
    }

    public final void setCallback(DataHandler callback) {
        this.callback = callback;
    }

    /**
     * Builds the same request as reportStartup; only the handling of a successful reply differs.
     */
    public final void reportStartupYmpd() {
        UpdateUtil.logInfo("startupReportForYMPD >>>>>>> ");
        String appId = appContext.getAppKey();
        String appVersion = appContext.getAppVersion();
        String reportUrl = appContext.getStartupReportUrl();
        String apiVersion = DeviceAppInfo.getApiVersion();
        // A known API version selects the _s endpoint here, and the body is switched to AES form
        // only after every value has been added.
        if (apiVersion != null) {
            reportUrl += "_s";
        }
        RequestParam param = RequestParam.builder(appId, apiVersion);
        param.setUrl(reportUrl);
        param.setMethod(1);
        param.setEscape(false);
        param.setRqValue("appVersion", appVersion);
        param.setRqValue("incNo", "" + appContext.getNetworkCode());
        param.setRqValue("systemType", appContext.getSystemType());
        // The channel is sent only when the metadata lookup gives a non-empty value.
        String channel = appContext.getMetaValue(null);
        if (!UpdateUtil.isEmpty(channel)) {
            param.setRqValue("channel", channel);
        }

        // An overridden version is sent as aid, and it also makes both reply handlers stop before
        // any update step.
        if (appContext.isVersionOverridden()) {
            param.setRqValue("aid", appContext.getCustomVersion());
        }

        param.setRqValue("pkg", appContext.getPackageName());
        param.setRqValue("appName", appContext.getAppName());
        if (appContext.isSdkMode()) {
            param.setRqValue("versionCode", "" + appContext.getVersionCode());
        }
        long timestampMs = System.currentTimeMillis();
        param.setRqValue("reportTime", "" + timestampMs);
        param.setRqValue("deviceInfo", appContext.getDeviceInfo().toString());
        param.setRqValue("runningTimeInfo", SessionManager.getInstance().getRunningInfo());

        if (apiVersion != null) {
            param.transToAESBody();
        }

        // The reply arrives in the callback; a failed request is only logged.
        Request request = HttpParams.toRequest(param, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                if (result.success()) {
                    UpdateUtil.logInfo("start report ok! result: " + result);
                    handleYmpdResponse(result.data);
                } else {
                    UpdateUtil.logDebug("start report faild! result: " + result);
                }
            }
        });
        APICloudHttpClient.instance().request(request);
    }

    public final void reportStartup() {
        UpdateUtil.logInfo("startupReport >>>>>>> ");
        String appId = appContext.getAppKey();
        String appVersion = appContext.getAppVersion();
        String reportUrl = appContext.getStartupReportUrl();
        String apiVersion = DeviceAppInfo.getApiVersion();
        if (apiVersion != null) {
            reportUrl += "_s";
        }
        RequestParam param = RequestParam.builder(appId, apiVersion);
        param.setUrl(reportUrl);
        param.setMethod(1);
        param.setEscape(false);
        param.setRqValue("appVersion", appVersion);
        param.setRqValue("incNo", "" + appContext.getNetworkCode());
        param.setRqValue("systemType", appContext.getSystemType());
        String channel = appContext.getMetaValue(null);
        if (!UpdateUtil.isEmpty(channel)) {
            param.setRqValue("channel", channel);
        }

        if (appContext.isVersionOverridden()) {
            param.setRqValue("aid", appContext.getCustomVersion());
        }

        param.setRqValue("pkg", appContext.getPackageName());
        param.setRqValue("appName", appContext.getAppName());
        if (appContext.isSdkMode()) {
            param.setRqValue("versionCode", "" + appContext.getVersionCode());
        }
        long timestampMs = System.currentTimeMillis();
        param.setRqValue("reportTime", "" + timestampMs);
        param.setRqValue("deviceInfo", appContext.getDeviceInfo().toString());
        param.setRqValue("runningTimeInfo", SessionManager.getInstance().getRunningInfo());

        if (apiVersion != null) {
            param.transToAESBody();
        }

        Request request = HttpParams.toRequest(param, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                if (result.success()) {
                    UpdateUtil.logInfo("start report ok! result: " + result);
                    handleResponse(result.data);
                } else {
                    UpdateUtil.logDebug("start report faild! result: " + result);
                }
            }
        });
        APICloudHttpClient.instance().request(request);
    }


    /**
     * A reply not in increment mode is logged and dropped; any other reply only resets the session
     * state to 0, and no further step follows.
     */
    private void handleYmpdResponse(String json) {
        final UpdateState state = UpdateParser.parseUpdateInfo(json);
        if (!state.isIncrementMode()) {
            UpdateUtil.logWarning("Report Server Error Status: " + state.stage + ", " + json);
            return;
        }

        SessionManager.getInstance().setState(0);
        if (appContext.isVersionOverridden()) {
            return;
        }

        if (!state.getIgnoreReport()) {
            return;
        }

    }

    private void handleResponse(String json) {
        final UpdateState state = UpdateParser.parseUpdateInfo(json);
        if (!state.isIncrementMode()) {
            UpdateUtil.logWarning("Report Server Error Status: " + state.stage + ", " + json);
            return;
        }

        // The session state is reset only for a valid reply, before the override and ignore
        // checks.
        SessionManager.getInstance().setState(0);
        if (appContext.isVersionOverridden()) {
            return;
        }

        // A reply that asks to be ignored stops here.
        if (state.getIgnoreReport()) {
            return;
        }

        // Launcher settings are applied for every reply that gets this far, whether or not an
        // update is pending.
        applyUpdate(state.patchConfig);
        if (state.isUpToDate()) {
            // An up-to-date reply starts patching only when patches are pending and debugging is
            // enabled; the patch list is given to the bridge before startUpdate runs.
            if (state.hasPendingPatches() && appContext.isDebugEnabled()) {
                bridge.setPatchInfo(state.getPatchList());
                bridge.startUpdate();
            }
        } else {
            // Otherwise the state goes to the listener, unless none is set or the channel is
            // disabled.
            if (listener == null || !appContext.isChannelEnabled()) {
                return;
            }
            listener.onEvent(state);
        }
    }

    /**
     * Compares the server's launcher config with the stored one. An identical config changes
     * nothing. When the new config is enabled and its image changed, the new image is downloaded
     * and the old file is marked for deletion. Any other case with a stored config copies only
     * enabled, extra and interval and saves them without a download.
     */
    private void applyUpdate(final LauncherConfig c) {
        if (c == null) {
            return;
        }
        LauncherConfig local = LauncherConfig.parse(AppPrefs.getInstance().getLauncher());
        String oldImgLocalPath = null;
        if (local != null) {
            if (local.isSameAs(c)) {
                return;
            }
            if (c.enabled && local.isImgChanged(c.img)) {
                oldImgLocalPath = local.localImg;
            } else {
                local.enabled = c.enabled;
                local.extra = c.extra;
                local.interval = c.interval;
                AppPrefs.getInstance().setLauncher(local.enabled, local.toJson());
                return;
            }
        }
        // Reached only with no stored config or with a changed image; a disabled config with
        // nothing stored is neither saved nor downloaded.
        if (!c.enabled) {
            return;
        }
        // The image is chosen for the screen density; when none is available, the stored config
        // stays as it was.
        String errImgPath = c.getImageForDensity(DeviceAppInfo.getInstance().getDisplayMetrics().densityDpi);
        if (errImgPath == null) {
            return;
        }
        RequestParam httpParam = new RequestParam();
        String url = DeviceAppInfo.getInstance().getServerUrl() + errImgPath;
        // A relative image path is appended to the server URL, while an absolute http or https URL
        // is used as it is.
        if (errImgPath.startsWith("https://") || errImgPath.startsWith("http://")) {
            url = errImgPath;
        }
        httpParam.setUrl(url);
        httpParam.setMethod(5);

        String savePath = DeviceAppInfo.getInstance().getContext().getFilesDir().getAbsolutePath();
        savePath += "/";
        httpParam.setDefaultSavePath(savePath);
        final Request request = HttpParams.toRequest(httpParam, APICloudHttpClient.instance());
        final String finalOldImgLocalPath = oldImgLocalPath;
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                // Only a successful download saves the new config with its local image path and
                // deletes the replaced image. After a failure the previous config and image stay,
                // and a failed delete is ignored.
                if (result.success()) {
                    String newPath = ((HttpDownload) request).getSavePath();
                    c.setLocalImg(newPath);
                    AppPrefs.getInstance().setLauncher(c.enabled, c.toJson());
                    if (finalOldImgLocalPath != null) {
                        try {
                            new File(finalOldImgLocalPath).delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        APICloudHttpClient.instance().request(request);
    }

}
