/*
 * Asks the server whether newer privacy terms exist. If they do, it downloads the archive and
 * unzips it into the privacy directory that PrivacyDialog reads from. checkUpdate sends the
 * request, handleResponse parses the reply and compares versions, and downloadUpdate fetches and
 * unpacks the file. Only a successful unzip resets the stored agreement and saves the new version,
 * so the next showIfNeeded shows the new terms.
 */
package com.evdavex.stable.splash;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.widget.WidgetManager;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateChecker {
    /**
     * Read once per instance; when it is non-null, the request body is passed through
     * transToAESBody.
     */
    String appId = DeviceAppInfo.getApiVersion();
    private DeviceAppInfo config;

    public UpdateChecker(DeviceAppInfo config) {
        this.config = config;
    }

    /**
     * Returns the reply's result object, or null for an empty string, invalid JSON or a reply
     * without a result object.
     */
    private JSONObject extractResult(String json) {
        try {
            if (StringUtils.isEmpty(json)) {
                return null;
            }
            JSONObject resp = new JSONObject(json);
            return resp.optJSONObject("result");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void checkUpdate() {
        String appKey = this.config.getAppKey();
        String url = this.config.getServerUrl() + "/AM_Service_API/CheckPrivacyUpdate_s";
        RequestParam params = RequestParam.builder(appKey, this.appId);
        params.setUrl(url);
        params.setMethod(1);
        // The version sent here is config.getChannel(), the same value handleResponse compares the
        // server's version against.
        params.setRqValue("privacyPromptVersion", this.config.getChannel());
        AppEnv env = AppEnv.peekInstance();
        // scope is 1 for the default version and 2 otherwise.
        params.setRqValue("scope", env.isDefaultVersion() ? "1" : "2");
        if (this.appId != null) {
            params.transToAESBody();
        }
        Request request = HttpParams.toRequest(params, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            public void onFinish(HttpResult result) {
                // Failed requests are dropped, with no retry.
                if (result.success()) {
                    handleResponse(result.data);
                }
            }
        });
        APICloudHttpClient.instance().request(request);
    }

    private String getBasePath() {
        return WidgetManager.getPrivacyDir();
    }

    private void handleResponse(String response) {
        JSONObject result = extractResult(response);
        if (result != null) {
            boolean update = result.optBoolean("update");
            String newVersion = result.optString("version");
            // Downloads only when update is true and the version differs. With update true,
            // version 3 against channel 2 downloads, while version 2 does nothing. A missing url
            // becomes an empty string.
            if (update && !StringUtils.isEqual(newVersion, this.config.getChannel())) {
                this.downloadUpdate(newVersion, result.optString("url"));
            }
        }
    }

    private void downloadUpdate(final String version, String url) {
        final String finalVersion = version;
        RequestParam params = RequestParam.builder(this.config.getCustomVersion());
        params.setUrl(url);
        params.setMethod(5);
        File cacheDir = this.config.getContext().getExternalCacheDir();
        // Without external cache storage, the update is skipped without notice.
        if (cacheDir == null) {
            return;
        }
        params.setDefaultSavePath(cacheDir.getAbsolutePath() + File.separator + "temp/");
        params.setWillReportProgress(true);
        final Request request = HttpParams.toRequest(params, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            public void onFinish(HttpResult result) {
                String filePath = ((HttpDownload) request).getSavePath();
                // The outcome is judged by the unzip result alone.
                boolean unzipped = UZUtility.unzip(filePath, getBasePath());
                if (unzipped) {
                    // Clearing the agreement makes canSkipPrivacy false again, and the stored
                    // version sends PrivacyDialog to the unzipped terms.
                    AppPrefs.getInstance().setPrivacyAgreed(false);
                    AppPrefs.getInstance().setPrivacyVersion(finalVersion);
                    // The archive is deleted only after a successful unzip; after a failed one it
                    // stays in temp/.
                    IoUtils.deleteRecursively(new File(filePath));
                }
            }

            public void onProgress(long current, double total) {
            }
        });
        APICloudHttpClient.instance().request(request);
    }
}
