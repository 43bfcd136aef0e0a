package com.uzmap.pkg.uzkit.fineHttp;

import com.evdavex.stable.params.JsonParams;
import com.evdavex.stable.params.NameValuePair;
import com.evdavex.stable.query.JsonContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a request of the engine's HTTP client sends: URL, method, values, files, body and headers,
 * and where a download is saved. Methods: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 download,
 * 6 OPTIONS, 7 PATCH.
 */
public class RequestParam {
    public static final int GET = 0, POST = 1, PUT = 2, DELETE = 3, HEAD = 4, DOWNLOAD = 5, OPTIONS = 6, PATCH = 7;
    private static final String[] METHOD_NAMES = {"get", "post", "put", "delete", "head", "download", "options", "patch"};

    /** Reuse a download already saved, or (for a request) the response cache. */
    public boolean cache;
    public String url;
    public int method = GET;
    public String tag;
    public String body;
    public String bodyContentType;
    public String savePath;
    public String defaultSavePath;
    public String charset;
    public String certificatePath, certificatePassword;
    public boolean escape = true;
    public boolean report;
    public boolean needErrorInfo;
    public boolean allowResume;
    public int timeout = 30;
    public int resultDataType;
    public final List<NameValuePair> values = new ArrayList<>();
    public final List<NameValuePair> files = new ArrayList<>();
    public final Map<String, String> headers = new LinkedHashMap<>();

    public RequestParam() {
    }

    /**
     * Reads the page's options: url, method, headers, timeout (s), charset, tag, report, cache,
     * savePath, allowResume, certificate {path, password} and data {values, body, files}.
     */
    public RequestParam(JsonContext options) {
        url = options.optString("url", null);
        String name = options.optString("method", "get");
        for (int i = 0; i < METHOD_NAMES.length; i++) {
            if (METHOD_NAMES[i].equalsIgnoreCase(name) && i != DOWNLOAD) {
                method = i;
            }
        }
        timeout = options.optInt("timeout", 30);
        charset = options.optString("charset", null);
        tag = options.optString("tag", null);
        report = options.optBoolean("report", false);
        cache = options.optBoolean("cache", false);
        savePath = options.optString("savePath", null);
        allowResume = options.optBoolean("allowResume", false);
        setRqHeads(toMap(options.optJSONObject("headers")));
        JSONObject certificate = options.optJSONObject("certificate");
        if (certificate != null) {
            certificatePath = certificate.optString("path", null);
            certificatePassword = certificate.optString("password", null);
        }
        JSONObject data = options.optJSONObject("data");
        if (data != null) {
            JSONObject v = data.optJSONObject("values");
            if (v != null) {
                values.addAll(JsonParams.flattenObject(null, v));
            }
            Object b = data.opt("body");
            if (b != null && b != JSONObject.NULL) {
                body = b.toString();
                if (b instanceof JSONObject || b instanceof JSONArray) {
                    bodyContentType = "application/json; charset=UTF-8";
                }
            }
            JSONObject f = data.optJSONObject("files");
            if (f != null) {
                for (Iterator<String> it = f.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONArray paths = f.optJSONArray(key);
                    if (paths == null) {
                        files.add(new NameValuePair(key, f.optString(key)));
                    } else {
                        for (int i = 0; i < paths.length(); i++) {
                            files.add(new NameValuePair(key, paths.optString(i)));
                        }
                    }
                }
            }
        }
        if (!files.isEmpty() && method == GET) {
            method = POST;
        }
    }

    /**
     * A request that names the app (appId) and the version of the report API it speaks.
     */
    public static RequestParam builder(String appId, String apiVersion) {
        RequestParam param = builder(appId);
        if (apiVersion != null) {
            param.headers.put("apiVersion", apiVersion);
        }
        return param;
    }

    public static RequestParam builder(String appId) {
        RequestParam param = new RequestParam();
        if (appId != null) {
            param.headers.put("appId", appId);
        }
        return param;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setAsDownloadRequest(boolean download) {
        if (download) {
            method = DOWNLOAD;
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Whether form values are URL-encoded.
     */
    public void setEscape(boolean escape) {
        this.escape = escape;
    }

    public void setRqValue(String key, String value) {
        values.add(new NameValuePair(key, value));
    }

    public void setRqValue(Map<String, String> values) {
        for (Map.Entry<String, String> value : values.entrySet()) {
            setRqValue(value.getKey(), value.getValue());
        }
    }

    public void setRqHeads(Map<String, String> heads) {
        if (heads != null) {
            headers.putAll(heads);
        }
    }

    /**
     * Sends the values as one encrypted JSON body, with the default key.
     */
    public void transToAESBody() {
        transToAESBody(null, null);
    }

    /**
     * Sends the values as one JSON body encrypted with this key and iv (null for the defaults).
     */
    public void transToAESBody(String key, String iv) {
        Object payload = NameValuePair.toJsonPayload(values, key, iv);
        body = payload == null ? "{}" : payload.toString();
        bodyContentType = "application/json; charset=UTF-8";
        values.clear();
    }

    public void setResultDataType(int type) {
        resultDataType = type;
    }

    public void setDefaultSavePath(String dir) {
        defaultSavePath = dir;
    }

    public void setWillReportProgress(boolean report) {
        this.report = report;
    }

    public void setNeedErrorInfo(boolean needErrorInfo) {
        this.needErrorInfo = needErrorInfo;
    }

    /**
     * Resolves a URL relative to the widget against the widget's directory.
     */
    public void makeRealUrl(UZWidgetInfo widget) {
        if (url != null && widget != null && widget.widgetPath != null && !url.contains("://")) {
            String base = widget.widgetPath.endsWith("/") ? widget.widgetPath : widget.widgetPath + "/";
            url = base + (url.startsWith("/") ? url.substring(1) : url);
        }
    }

    private static Map<String, String> toMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
