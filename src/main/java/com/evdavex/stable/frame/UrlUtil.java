/*
 * Static helpers that normalize page and resource URLs and turn a launch Intent into a JSON
 * string. resolveWidgetUrl is the main path: network URLs pass through unchanged; other URLs go
 * through ContentUrls.toFileUrl and ResourceUri.parse, and the URI's category picks a base
 * directory from FileSystem2 or the widget info to put in front of the raw location. intentToJson
 * tries, in order, the Intent's data URI, an "appParam" string extra, then all extras copied into
 * a JSON object, and uriToParams builds the data-URI form.
 */
package com.evdavex.stable.frame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdavex.stable.resource.ContentUrls;
import com.evdavex.stable.device.MediaSaver;
import com.evdavex.stable.cache.FileSystem2;
import com.evdavex.stable.network.DeviceIdUtil;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UrlUtil {
    public static final String resolvePath(String path) {
        return PathUtils.resolvePath(path);
    }

    public static final String toAbsolutePath(String uri) {
        return PathUtils.toAbsolutePath(uri);
    }

    public static final boolean isBundled(String uri) {
        return ResourceUri.isHttp(uri);
    }

    public static final boolean isRemoteUrl(String url) {
        return !StringUtils.isEmpty(url) && PathUtils.isNetworkUrl(url);
    }

    public static final boolean isDataUrl(String url) {
        return ResourceUri.isDataUrl(url);
    }

    /**
     * Returns null for empty input, for an API URL with a blank path, and for a playable URI when
     * no widget info is given. The categories are tested in the order below, so the first match
     * wins.
     */
    public static final String resolveWidgetUrl(String url, UZWidgetInfo wgtInfo) {

        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (PathUtils.isNetworkUrl(url)) {
            return url;
        }

        String fileUrl = url;
        fileUrl = ContentUrls.toFileUrl(url);
        ResourceUri uri = ResourceUri.parse(fileUrl);
        if (uri.isApiUrl()) {
            String path = uri.getPath();
            if (path == null || path.trim().length() == 0) {
                return null;
            }
            // An API URL whose path is not a file path comes back as the bare path; a file path
            // falls through and the converted file URL is returned.
            if (!PathUtils.isFilePath(path)) {
                return path;
            }
        } else if (uri.isPlayable()) {
            if (wgtInfo != null) {
                String location = uri.getRawLocation();
                fileUrl = wgtInfo.widgetPath + location;
            } else {
                return null;
            }
        } else if (uri.isStatic()) {
            String location = uri.getRawLocation();
            // Without widget info an empty id is passed to rootDirOf.
            String wgtId = wgtInfo != null ? wgtInfo.id : "";
            String rootDir = FileSystem2.getInstance().rootDirOf(wgtId);
            fileUrl = rootDir + location;
        } else if (uri.isAssetUrl()) {
            String location = uri.getRawLocation();
            String assetsDir = FileSystem2.getInstance().getBoxDir();
            fileUrl = assetsDir + location;
        } else if (uri.isWebPage()) {
            String location = uri.getRawLocation();
            String wgtId = wgtInfo != null ? wgtInfo.id : "";
            String cacheDir = FileSystem2.getInstance().cacheDirOf(wgtId);
            fileUrl = cacheDir + location;
        } else if (uri.isProtocolUrl()) {
            // Puts the location under the Android asset URL prefix, which a WebView loads from the
            // app's packaged assets.
            fileUrl = "file:///android_asset/" + uri.getRawLocation();
        } else if (uri.isImage()) {
            String location = uri.getRawLocation();
            String documentDirectory = FileSystem2.getInstance().getDataCacheDir();
            fileUrl = documentDirectory + location;
        } else if (uri.isLoadable()) {
            String location = uri.getRawLocation();
            String wgtDir = FileSystem2.getInstance().getWgtDir();
            fileUrl = wgtDir + location;
        } else if (uri.isDocument()) {
            fileUrl = MediaSaver.getDataPath(uri.getUri());
        } else if (!FileSystem2.getInstance().hasPath(fileUrl)) {
            String wgtId = wgtInfo != null ? wgtInfo.id : "";
            String rootDir = FileSystem2.getInstance().rootDirOf(wgtId);
            fileUrl = rootDir + fileUrl;

        }
        return fileUrl;
    }

    public static final String resolveRelativeUrl(String base, String relativeUrl) {
        // Empty input and URLs that already carry a scheme come back as they are; only scheme-less
        // URLs are resolved against the base.
        if (StringUtils.isEmpty(relativeUrl) || PathUtils.hasUriScheme(relativeUrl)) {
            return relativeUrl;
        }
        return PathUtils.resolveUrl(ContentUrls.toFileUrl(base), relativeUrl);
    }

    public static final String getCurrentUrl() {
        return DeviceIdUtil.getDeviceId2(WebviewManager.requireInstance().getAppContext());
    }

    public static String intentToJson(Intent intent) {

        // A null Intent yields "{}", but an Intent with no data, no appParam and no extras yields
        // null.
        if (intent == null) {
            return "{}";
        }
        Uri dlink = intent.getData();
        if (null != dlink) {
            JsonWrapper dw = UrlUtil.uriToParams(dlink);
            // A null result from uriToParams falls through to the appParam and extras checks.
            if (null != dw)
                return dw.toString();
        }
        String appParam = intent.getStringExtra("appParam");
        if (null != appParam) {
            return appParam;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Primitive arrays such as int[] are skipped; only object arrays are copied element by
            // element into a JSONArray.
            if (value != null && value.getClass().isArray()) {
                if (!(value instanceof Object[])) {
                    continue;
                }
                Object[] objs = (Object[]) value;
                JSONArray jsonArray = new JSONArray();
                for (Object obj : objs) {
                    try {
                        jsonArray.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    jsonObject.put(key, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return jsonObject.toString();
    }

    public static JsonWrapper uriToParams(Uri uri) {
        // Opaque URIs such as mailto: have no query, so only the whole URI string is returned,
        // under "data".
        if (!uri.isHierarchical()) {
            JsonWrapper result = new JsonWrapper();
            result.put("data", uri.toString());
            return result;
        }

        Set<String> names = uri.getQueryParameterNames();
        if (names == null) {
            return null;
        }
        JsonWrapper obj = new JsonWrapper();
        for (String name : names) {
            String value = uri.getQueryParameter(name);
            obj.put(name, value);
        }
        JsonWrapper result = new JsonWrapper();
        result.put("iosUrl", "");
        result.put("appParam", obj);
        result.put("data", uri.toString());
        result.put("iosUrl", uri.toString());
        return result;
    }
}
