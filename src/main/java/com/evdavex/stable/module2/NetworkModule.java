/*
 * Carries out HTTP calls from pages (plain requests, downloads to a per-widget directory, and
 * uploads), all run through the shared APICloud HTTP client. Each builds a RequestParam from the
 * call's JSON, resolves its URL against the widget info, and hands the client a listener;
 * downloads and uploads also forward progress. Every final result goes through handleResponse. It
 * turns failures, HEAD requests, JSON parsing and the returnAll option into the object the page
 * receives, and answers with the trailing flag that ends the callback.
 */
package com.evdavex.stable.module2;

import android.net.Uri;

import com.evdavex.stable.cache.FileSystem2;
import com.evdavex.stable.device3.KeyStoreHelper;
import com.evdavex.stable.host.ModuleHost;
import com.evdavex.stable.storage2.StorageState;
import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkModule extends BaseModule {

    public NetworkModule(ModuleHost host) {
        super(host);
    }

    @Override
    public boolean supports(String name) {
        switch (name) {
            case "request":
            case "downloadFile":
            case "uploadFile":
            case "connectSocket":
            case "createTCPSocket":
            case "createUDPSocket":
            case "loadFontFace":
                return true;
            default:
                return false;
        }
    }

    @Override
    public ModuleResult handle(String name, ApiInvocation call, boolean sync) {
        switch (name) {
            case "request":
                sendRequest(call);
                return null;

            case "downloadFile":
                downloadFile(call);
                return null;

            case "uploadFile":
                uploadFile(call);
                return null;
        }
        return null;
    }

    private void sendRequest(final ApiInvocation call) {
        RequestParam param = new RequestParam(call.getJSONContext());
        param.makeRealUrl(getWidgetInfo());
        // The tag comes from this module instance's hash, so every request and upload it sends
        // carries the same tag.
        param.setTag("ajax-" + CacheKeys.hexHash(this));
        param.setNeedErrorInfo(true);
        // The page's client certificate also answers its host's certificate requests in the
        // engine's web pages (webview.ClientCertTask).
        if (param.certificatePath != null) {
            // The key store is keyed by the host of param.url, read after makeRealUrl has run.
            KeyStoreHelper.loadKeyStore(Uri.parse(param.url).getHost(), call.makeRealPath(param.certificatePath),
                    param.certificatePassword);
        }

        APICloudHttpClient.instance().execute(param, new RequestListener() {
            @Override
            public void onResult(Response result) {
                handleResponse(call, result);
            }
        });
    }

    private void downloadFile(final ApiInvocation call) {
        boolean hasFs = StorageState.isAvailable();
        RequestParam param = new RequestParam(call.getJSONContext());

        // A download with no cache value defaults to cached; an explicit value from the call is
        // left as RequestParam read it.
        if (call.isNull("cache")) {
            param.cache = true;
        }
        param.setAsDownloadRequest(true);

        // 统一下载目录
        String savePath = resolveSavePath(hasFs);
        param.setDefaultSavePath(savePath);
        param.makeRealUrl(getWidgetInfo());

        APICloudHttpClient.instance().execute(param, new ProgressListener() {
            @Override
            public void onProgress(int percent, JSONObject info) {
                handleProgress(call, percent, info);
            }

            @Override
            public void onResult(Response result) {
                handleResponse(call, result);
            }
        });
    }

    private void uploadFile(final ApiInvocation call) {
        RequestParam param = new RequestParam(call.getJSONContext());
        param.makeRealUrl(getWidgetInfo());
        param.setTag("ajax-" + CacheKeys.hexHash(this));
        param.setNeedErrorInfo(true);

        APICloudHttpClient.instance().execute(param, new ProgressListener() {
            @Override
            public void onProgress(int percent, JSONObject info) {
                handleProgress(call, percent, info);
            }

            @Override
            public void onResult(Response result) {
                handleResponse(call, result);
            }
        });
    }

    private void handleResponse(ApiInvocation call, Response result) {
        // On failure, the raw error text is kept as msg, and body holds the same text parsed as a
        // JSON object when it parses, or the text itself otherwise. statusCode, the client's error
        // code and the headers are added alongside.
        if (!result.success()) {
            Object error = result.error;
            try {
                error = new JSONObject(result.error);
            } catch (Exception ignored) {
            }

            JSONObject errorInfo = new JSONObject();
            try {
                errorInfo.put("msg", result.error);
                errorInfo.put("body", error);
                errorInfo.put("statusCode", result.statusCode);
                errorInfo.put("code", result.errorCode);
                errorInfo.put("headers", result.headers);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            call.error(null, errorInfo, true);
            return;
        }

        // 处理 head 请求
        if (isHeadRequest(call)) {
            // A HEAD answer ignores the body: the page gets the headers object, or an empty object
            // when none came back.
            JSONObject headers = result.headers;
            if (headers == null) {
                headers = new JSONObject();
            }
            // With returnAll, the reply takes the same body/headers/statusCode shape as a full
            // response, with body always an empty string.
            if (isReturnAll(call)) {
                headers = new JSONObject();
                try {
                    headers.put("body", "");
                    headers.put("headers", result.headers);
                    headers.put("statusCode", result.statusCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            call.success(headers, true);
            return;
        }

        // Parsing is tried as an object first, then as an array. For example, "[1,2]" fails as an
        // object and becomes a JSONArray, while "ok" fails both and, under a JSON data type,
        // produces the error below.
        boolean isJsonType = isJsonType(call);
        Object body = result.content;
        boolean valid = true;

        // 检查 JSON 格式
        if (isJsonType) {
            try {
                body = new JSONObject(result.content);
            } catch (Exception e1) {
                try {
                    body = new JSONArray(result.content);
                } catch (Exception e2) {
                    valid = false;
                }
            }
        }

        // A body that is not JSON when JSON was expected is reported as an error with code 3,
        // carrying the unparsed content and the status code.
        if (!valid) {
            JSONObject errorInfo = new JSONObject();
            try {
                errorInfo.put("msg", "服务器返回数据格式错误");
                errorInfo.put("body", result.content);
                errorInfo.put("statusCode", result.statusCode);
                errorInfo.put("code", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            call.error(null, errorInfo, true);
            return;
        }

        // A parsed JSON body is re-serialised, so the original text's whitespace and key
        // formatting are not kept; a text body reaches the page as a string.
        if (!isReturnAll(call)) {
            call.success(body.toString(), !isJsonType, true);
        } else {
            // returnAll wraps the parsed or text body together with headers and statusCode in one
            // object.
            JSONObject response = new JSONObject();
            try {
                response.put("body", body);
                response.put("headers", result.headers);
                response.put("statusCode", result.statusCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            call.success(response, true);
        }
    }

    /**
     * Progress keeps the callback: the result of the transfer is the answer that finishes it.
     */
    private void handleProgress(ApiInvocation call, int percent, JSONObject info) {
        call.success(info, false);
    }

    private String resolveSavePath(boolean hasFs) {
        // Without available storage, downloads go to the external cache's Download/ folder, which
        // is the same for every widget; otherwise each widget id gets its own download directory.
        if (!hasFs) {
            return FileSystem2.getInstance().getExternalCacheDir() + "Download/";
        }
        String wgtId = getWidgetInfo().id;
        return FileSystem2.getInstance().downloadDirOf(wgtId);
    }

    private boolean isHeadRequest(ApiInvocation call) {
        // The match ignores case, so "HEAD" and "head" both count; a missing method is not a HEAD
        // request.
        return "head".equalsIgnoreCase(call.optString("method"));
    }

    private boolean isJsonType(ApiInvocation call) {
        String dataType = call.optString("dataType");
        // An absent or empty dataType counts as JSON. For example, dataType "text" makes the body
        // a plain string, and "JSON" still matches.
        if (StringUtils.isEmpty(dataType)) return true;
        return "json".equalsIgnoreCase(dataType);
    }

    private boolean isReturnAll(ApiInvocation call) {
        return call.optBoolean("returnAll");
    }
}
