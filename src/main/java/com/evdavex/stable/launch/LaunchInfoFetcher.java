/*
 * Fetches a custom launch configuration from the server and keeps it in AppPrefs, downloading its
 * image when needed. fetch builds the request for GetCustomLaunchInfo_s and sends it. The callback
 * reads the "result" object, turns it into a LauncherConfig with parseConfig and passes it to
 * applyConfig. applyConfig compares it with the stored config. An identical config is ignored. A
 * changed image on an enabled config starts a download, and the config is saved only after the
 * download succeeds. Any other change copies the new fields into the stored config and saves it at
 * once.
 */
package com.evdavex.stable.launch;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.update.LauncherConfig;
import com.evdavex.stable.update.UpdateParser;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;

import org.json.JSONObject;

//启动信息的动态维护
public class LaunchInfoFetcher {
    private DeviceAppInfo app;
    /**
     * Read once per instance; a null value sends the request without the transToAESBody
     * conversion.
     */
    String appKey = DeviceAppInfo.getApiVersion();

    public LaunchInfoFetcher(DeviceAppInfo app) {
        this.app = app;
    }

    public void fetch() {
        String url = app.getServerUrl() + "/AM_Service_API/GetCustomLaunchInfo_s";
        RequestParam p = RequestParam.builder(app.getCustomVersion(), appKey);
        p.setUrl(url);
        p.setMethod(1);
        p.setEscape(false);
        p.setRqValue("systemType", app.getSystemType());
        if(appKey != null) {
            p.transToAESBody();
        }
        Request request = HttpParams.toRequest(p, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                // A response that arrives after the version was overridden is dropped, so the
                // stored launch config stays as it was.
                if(app.isVersionOverridden()) {
                    return;
                }
                // A failed request, an empty body, unparsable JSON or a missing "result" object
                // all end here without touching prefs.
                if(result.success() && !StringUtils.isEmpty(result.data)) {
                    JSONObject res = UpdateParser.parseJson(result.data);
                    if(res == null) {
                        return;
                    }
                    JSONObject r = res.optJSONObject("result");
                    if(r == null) {
                        return;
                    }
                    LauncherConfig lc = parseConfig(r);
                    applyConfig(lc);
                }
            }
        });
        APICloudHttpClient.instance().request(request);
    }

    /**
     * Missing keys take the org.json opt defaults: enabled false, interval 0, img empty text,
     * extra null.
     */
    private LauncherConfig parseConfig(JSONObject o) {
        boolean enabled = o.optBoolean("enabled");
        LauncherConfig lc = new LauncherConfig(enabled);
        lc.extra = o.opt("extra");
        lc.interval = o.optInt("interval");
        lc.img = o.optString("img");
        return lc;
    }

    private void applyConfig(LauncherConfig config) {
        if(config == null) {
            return;
        }
        // A null result means nothing is stored yet, so the new config skips the comparison and
        // goes straight to the download step.
        LauncherConfig current = LauncherConfig.parse(AppPrefs.getInstance().getLauncher());
        String oldLocalPath = null;
        if(current != null) {//记录旧的
            // Identical config: there is nothing to save or download.
            if(current.isSameAs(config)) {
                return;
            }
            //img地址发生了变化，需要重新下载
            if(config.enabled && current.isImgChanged(config.img)) {
                //更新图片，先记录原来的imgPath
                oldLocalPath = current.localImg;
            } else {
                //没必要再去更新图片
                current.enabled = config.enabled;
                // Only these three fields are copied; the stored img and localImg are kept, so the
                // already cached image file stays in use.
                current.extra = config.extra;
                current.interval = config.interval;
                AppPrefs.getInstance().setLauncher(current.enabled, current.toJson());
                return;
            }
        }
        // Reached with no stored config, or with an enabled config whose image changed. A disabled
        // config with no stored one saves nothing.
        if(config.enabled) {
            // Picks the image for the screen density; null means there is nothing to download, and
            // the config is not saved.
            String img = config.getImageForDensity(DeviceAppInfo.getInstance().getDisplayMetrics().densityDpi);
            if(img != null) {
                // Relative paths are prefixed with the server URL, e.g. "/img/a.png" becomes
                // serverUrl + "/img/a.png".
                if(!img.startsWith("https://") && !img.startsWith("http://")) {
                    img = DeviceAppInfo.getInstance().getServerUrl() + img;
                }
                RequestParam p = new RequestParam();
                p.setUrl(img);
                p.setMethod(5);
                // The file is saved under the app's internal files directory; the trailing slash
                // marks the path as a directory.
                p.setDefaultSavePath(DeviceAppInfo.getInstance().getContext().getFilesDir().getAbsolutePath() + "/");
                Request request = HttpParams.toRequest(p, APICloudHttpClient.instance());
                // Copied to an effectively final local so the anonymous callback can capture it.
                String finalOldLocalPath = oldLocalPath;
                request.addCallback(new RequestCallback() {
                    @Override
                    public void onFinish(HttpResult result) {
                        if(result.success()) {
                            // The request built from this RequestParam is cast to HttpDownload to
                            // read where the file was written.
                            HttpDownload hd = (HttpDownload)request;
                            String path = hd.getSavePath();
                            // The config is saved only after a successful download, so a failed
                            // download leaves the previous config and image in prefs.
                            config.setLocalImg(path);
                            AppPrefs.getInstance().setLauncher(config.enabled, config.toJson());
                            // The old image file is deleted only after the new config is stored;
                            // any exception from the delete is ignored.
                            if(finalOldLocalPath != null) {
                                try {
                                    new File(finalOldLocalPath).delete();
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }
                });
                APICloudHttpClient.instance().request(request);
            }
        }
    }
}
