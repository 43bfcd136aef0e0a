/*
 * Client for the update service. checkUpdate posts a full version check, and checkSmartUpdate
 * fetches the list of incremental packages and caches it in incCache. startSmartUpdate hands that
 * cache to the UpdateManager and relays its events through a DataHandler to the caller's
 * SmartUpdateListener, and reset restores the packaged widget. The updating flag is set by
 * startSmartUpdate and cleared in onPatchFinished, and it turns away smart checks, further updates
 * and resets while a patch runs. Requests go through APICloudHttpClient, and results come back
 * through RequestCallback.
 */
package com.evdavex.stable.update3;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.device4.UpdateUtil;
import com.evdavex.stable.update.UpdateParser;
import com.evdavex.stable.update.WidgetPackage;
import com.evdavex.stable.update.WidgetPackageQueue;
import com.evdavex.stable.update2.ActionEvent;
import com.evdavex.stable.update2.DataHandler;
import com.evdavex.stable.update2.UpdateManager;
import com.evdavex.stable.widget.PatchListener;
import com.uzmap.pkg.openapi.IncPackage;
import com.uzmap.pkg.openapi.mam.ResetListener;
import com.uzmap.pkg.openapi.mam.Results;
import com.uzmap.pkg.openapi.mam.SmartUpdateCallback;
import com.uzmap.pkg.openapi.mam.SmartUpdateListener;
import com.uzmap.pkg.openapi.mam.UpdateCallback;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClient {

    private static UpdateClient instance;
    /**
     * Shared empty list given to callbacks in the busy and debug cases.
     */
    private static List<IncPackage> emptyPackages = new ArrayList<>(0);
    /**
     * When non-null, endpoints use their "_s" variants and request bodies are converted to AES.
     */
    String encryptKey = DeviceAppInfo.getApiVersion();

    /**
     * Replaced by each startSmartUpdate call; until the first one it is null, so progress events
     * are dropped and patch confirmations are approved automatically.
     */
    private DataHandler smartUpdateListener;

    /**
     * Packages from the last successful checkSmartUpdate, or from the list passed to
     * startSmartUpdate.
     */
    private WidgetPackageQueue incCache = new WidgetPackageQueue();
    private UpdateManager downloader;
    private boolean updating;
    private DeviceAppInfo settings;

    private UpdateClient() {
        settings = DeviceAppInfo.getInstance();

        // Forwards each UpdateManager event to whichever smartUpdateListener is current when the
        // event fires.
        downloader = new UpdateManager(settings) {

            @Override
            public void onPatchListLoaded(List<WidgetPackage> pkgs) {
                if (smartUpdateListener != null) {
                    smartUpdateListener.onPatchList(pkgs);
                }
            }

            @Override
            public void onStatusChanged(int status, int totalProgress,
                                        int currentProgress, double speed, String desc) {
                if (smartUpdateListener != null) {
                    smartUpdateListener.onStatusChanged(status, totalProgress, currentProgress, speed, desc);
                }
            }

            @Override
            public void confirmPatch(ActionEvent event) {
                if (smartUpdateListener == null) {
                    // With no listener the patch is approved without asking.
                    event.onResult(true);
                } else {
                    smartUpdateListener.onAction(event);
                }
            }

            @Override
            public void onPatchFinished(boolean success, WidgetPackage lastWgt) {
                // Cleared before notifying, so a listener may start another update from inside its
                // finish callback.
                updating = false;
                if (smartUpdateListener != null) {
                    smartUpdateListener.onPatchFinished(success, lastWgt);
                }
            }
        };
    }

    public static final UpdateClient getInstance() {
        if (instance == null) {
            instance = new UpdateClient();
        }
        return instance;
    }


    public void checkUpdate(final UpdateCallback callback, ReportConfig config) {

        // With encryptKey set, the path becomes "/AM_Service_API/CheckUpdate_s" on the configured
        // server.
        String url = settings.getServerUrl() + "/AM_Service_API/CheckUpdate";
        if (encryptKey != null) {
            url += "_s";
        }
        RequestParam httpParams = RequestParam.builder(settings.getCustomVersion(), encryptKey);
        httpParams.setUrl(url);
        httpParams.setMethod(1);
        httpParams.setRqValue("systemType", settings.getSystemType());
        httpParams.setRqValue("appVersion", settings.getAppVersion());
        httpParams.setTag("checkUpdate");
        if (encryptKey != null) {
            // The body is converted to AES only when a key is present.
            httpParams.transToAESBody();
        }
        Request request = HttpParams.toRequest(httpParams, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                UpdateUtil.logInfo("MamClient checkUpdate result: " + result);
                if (callback != null) {
                    // The callback is given a Results object whether the request succeeded or
                    // failed.
                    callback.onResult(toResults(result));
                }
            }
        });

        APICloudHttpClient.instance().request(request);
    }


    private static Results toResults(HttpResult result) {
        Results results = new Results(result.statusCode);
        // When there is no body, the description is used as data, so failures still carry text.
        results.data = result.data != null ? result.data : result.getDes();
        results.headers = result.headers;
        results.setErrorType(result.getErrorType());
        return results;
    }

    public void checkSmartUpdate(final SmartUpdateCallback callback, ReportConfig config) {
        // While a patch runs, no request is sent; the callback gets an empty list and a message.
        if (updating) {
            if (callback != null) {
                callback.onResult(emptyPackages, "update running!");
            }
            return;
        }

        String url = settings.getServerUrl() + "/AM_Service_API/CheckSmartUpdate";
        ReportConfig.SmartUpdateConfig smartConfig = null;
        if (config != null) {
            smartConfig = config.getSmartUpdate();
        }
        // A URL from the config replaces the default entirely and never gets the "_s" suffix.
        if (smartConfig != null && smartConfig.url != null) {
            url = smartConfig.url;
        } else if (encryptKey != null) {
            url += "_s";
        }

        RequestParam httpParams = RequestParam.builder(settings.getCustomVersion(), encryptKey);
        httpParams.setTag("checkSmartUpdate");
        httpParams.setUrl(url);
        httpParams.setMethod(1);
        httpParams.setEscape(false);
        httpParams.setRqValue("systemType", settings.getSystemType());
        // The network code is turned into a string by concatenation.
        httpParams.setRqValue("incNo", settings.getNetworkCode() + "");
        if (settings.isSdkMode()) {
            // versionCode is sent only in SDK mode.
            httpParams.setRqValue("versionCode", "" + settings.getVersionCode());
        }
        httpParams.setRqValue("appVersion", "" + settings.getAppVersion());
        if (smartConfig != null && smartConfig.params != null) {
            httpParams.setRqValue(smartConfig.params);
        }
        if (smartConfig != null && smartConfig.headers != null) {
            httpParams.setRqHeads(smartConfig.headers);
        }
        // With a config, the body is always converted to AES, using the config's key and iv or
        // nulls when it has none; without a config, only when encryptKey is set.
        if (config != null) {
            ReportConfig.EncryptConfig eConfig = config.getEncrypt();
            httpParams.transToAESBody((eConfig != null ? eConfig.key : null), (eConfig != null ? eConfig.iv : null));
        } else if (encryptKey != null) {
            httpParams.transToAESBody();

        }
        Request request = HttpParams.toRequest(httpParams, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                UpdateUtil.logInfo("MamClient checkSmartUpdate result: " + result);
                if (callback == null) {
                    return;
                }
                if (result.success()) {
                    List<WidgetPackage> wgtPkgs = parseIncPackages(result);
                    // In debug mode the caller gets an empty list and incCache is left untouched.
                    if (settings.isDebugEnabled()) {
                        callback.onResult(emptyPackages, result.getDes());
                    } else {
                        // The cache is replaced by the latest list, so startSmartUpdate with a
                        // null list applies exactly these packages.
                        incCache.clear();
                        incCache.addAll(wgtPkgs);

                        callback.onResult(toIncPackages(wgtPkgs), result.getDes());
                    }
                } else {
                    callback.onError(result.getErrorType(), result.getDes());
                }
            }
        });
        APICloudHttpClient.instance().request(request);
    }

    public static List<WidgetPackage> parseIncPackages(HttpResult result) {
        // Returns null for a failed result or unparsable JSON; otherwise it parses the body's
        // "result" object.
        if (!result.success()) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(result.data);
            // optJSONObject gives null when "result" is absent, and that null is passed to the
            // parser.
            jsonObj = jsonObj.optJSONObject("result");
            return UpdateParser.parseWidgets(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 开始执行应用包的增量更新
     *
     * @param listener 增量更新接口
     */
    public void startSmartUpdate(final SmartUpdateListener listener,
                                 List<IncPackage> wgtPkgs,
                                 ReportConfig config) {

        // The busy check comes first, then the check for packages to apply; both report false with
        // a message and start nothing.
        if (updating) {
            if (listener != null) {
                listener.onFinish(false, "update running");
            }
            return;
        } else if (incCache.size() == 0 && wgtPkgs == null) {
            if (listener != null) {
                listener.onFinish(false, "no inc package");
            }
            return;
        }
        // A non-null list replaces the cached packages; null reuses the list from the last
        // checkSmartUpdate.
        if (wgtPkgs != null) {
            incCache.replaceAll(wgtPkgs);
        }
        // Set before the downloader starts, so checks, updates and resets are refused until
        // onPatchFinished clears it.
        updating = true;
        smartUpdateListener = new DataHandler() {
            @Override
            public void onPatchList(List<WidgetPackage> widgets) {
                if (listener != null) {
                    listener.onStart(toIncPackages(widgets));
                }
            }

            @Override
            public void onPatchFinished(boolean success, WidgetPackage lastWgt) {
                if (listener != null) {
                    // The finish message is read from lastWgt.
                    listener.onFinish(success, lastWgt.getMessage());
                }
            }

            @Override
            public void onStatusChanged(int status, int totalProgress,
                                        int currentProgress, double speed, String desc) {
                if (listener != null) {
                    listener.onStatusChange(status, totalProgress, currentProgress, speed, desc);
                }
            }

            @Override
            public void onAction(ActionEvent event) {
                // Every confirmation request is approved, so the caller is never asked to confirm
                // a patch.
                event.onResult(true);
            }
        };

        // Packages and report config must be set before startUpdate, because the update works from
        // them.
        downloader.setPatchInfo(incCache);
        downloader.setReportConfig(config);
        downloader.startUpdate();
    }

    /**
     * Copies five fields into new IncPackage objects; a null list gives an empty one.
     */
    private static List<IncPackage> toIncPackages(List<WidgetPackage> wgtPkgs) {
        List<IncPackage> pkgs = new ArrayList<>();
        if (wgtPkgs != null) {
            for (WidgetPackage pkg : wgtPkgs) {
                IncPackage incPkg = new IncPackage();
                incPkg.extra = pkg.extra;
                incPkg.silent = pkg.silent;
                incPkg.version = pkg.version;
                incPkg.index = pkg.index;
                incPkg.url = pkg.url;
                pkgs.add(incPkg);
            }
        }
        return pkgs;
    }

    /**
     * Restores the widget shipped with the app, reporting the progress to resetListener.
     */
    public void reset(final ResetListener resetListener) {
        // Refused while an update runs; reset itself does not set the updating flag.
        if (updating) {
            if (resetListener != null) {
                resetListener.onError("update running");
            }
            return;
        }
        PatchListener listener = new PatchListener() {

            @Override
            public void onTotalSize(long totalSize) {
                if (resetListener != null) {
                    resetListener.onStart(totalSize);
                }
            }

            @Override
            public void onProgress(double progress) {
                if (resetListener != null) {
                    resetListener.onProgress(progress);
                }
            }

            @Override
            public void onComplete(boolean success, String data) {
                if (resetListener != null) {
                    resetListener.onEnd(success, data);
                }
            }
        };
        // A false return means the recovery did not start, which is reported as "reset running";
        // otherwise progress arrives through the PatchListener.
        if (!downloader.recoverPackage(listener) && resetListener != null) {
            resetListener.onError("reset running");
        }
    }
}
