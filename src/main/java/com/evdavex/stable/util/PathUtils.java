package com.evdavex.stable.util;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.device.StoragePaths;

import java.net.URI;
import java.net.URL;

/**
 * Path or URL related utility class.
 */
public class PathUtils {

    private static final String appDomain = AppContext.getPackageName();
    private static String cachedBaseDir = null;

    public static final String stripFragmentAndQuery(String url) {
        // drop the fragment, the query and a trailing '/'
        int index = url.indexOf("#");
        if (index > 0) {
            url = url.substring(0, index);
        }
        index = url.indexOf("?");
        if (index > 0) {
            url = url.substring(0, index);
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static final String getQueryOrFragment(String url) {
        // return the rest of the string from '?' or, failing that, from '#'
        int index = url.indexOf("?");
        if (index > 0) {
            return url.substring(index);
        }
        index = url.indexOf("#");
        if (index > 0) {
            return url.substring(index);
        }
        return "";
    }

    public static String getHost(String url) {
        URI uri = URI.create(url);
        return uri.getHost();
    }

    public static boolean hasUriScheme(String url) {
        // test if url already have a scheme
        try {
            android.net.Uri uri = android.net.Uri.parse(url);
            if (uri != null && uri.getScheme() != null) {
                return true;
            }
        } catch (Exception ex) {
            // ignored
        }
        return false;
    }

    public static boolean isApiUrl(String url) {
        return (url != null && url.startsWith("api:"));
    }

    public static boolean isAndroidAssetUrl(String url) {
        return (url != null && url.indexOf("/android_asset/") >= 0);
    }

    public static boolean isWidgetAssetUrl(String url) {
        return (url != null && url.startsWith("file:///android_asset/widget/"));
    }

    public static boolean isBoxUrl(String url) {
        return (url != null && url.startsWith("box:"));
    }

    public static boolean isCacheUrl(String url) {
        return (url != null && url.startsWith("cache:"));
    }

    public static boolean isContentUrl(String url) {
        return (url != null && url.startsWith("content:"));
    }

    public static boolean isDataCacheUrl(String url) {
        return (url != null && url.startsWith("datacache:"));
    }

    public static boolean isDataUrl(String url) {
        return (url != null && url.startsWith("data:"));
    }

    public static boolean isLocalResourceUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return isWidgetUrl(url) ||
            isFsUrl(url) ||
            isBoxUrl(url) ||
            isCacheUrl(url) ||
            isPackageUrl(url) ||
            isDataCacheUrl(url) ||
            isApiUrl(url) ||
            isStoreUrl(url);
    }

    public static boolean containsCachedDir(String url) {
        return url.contains(getCachedBaseDir());
    }

    public static boolean containsAppDomain(String url) {
        return url.contains(appDomain);
    }

    public static boolean isFileUrl(String url) {
        return (url != null && url.startsWith("file://"));
    }

    public static boolean isFsUrl(String url) {
        return (url != null && url.startsWith("fs:"));
    }

    public static boolean isHttpUrl(String url) {
        return (url != null && url.length() > 6 &&
            url.substring(0, 7).equalsIgnoreCase("http://"));
    }

    public static boolean isHttpsUrl(String url) {
        return (url != null && url.length() > 7 &&
            url.substring(0, 8).equalsIgnoreCase("https://"));
    }

    public static boolean isJavascriptUrl(String url) {
        return (url != null && url.startsWith("javascript:"));
    }

    public static boolean isNetworkUrl(String url) {
        return ((url == null || url.length() == 0) ? false : (isHttpUrl(url) || isHttpsUrl(url)));
    }

    public static boolean isPackageUrl(String url) {
        return (url != null && url.startsWith("package:"));
    }

    public static boolean isStoreUrl(String url) {
        return (url != null && url.startsWith("store:"));
    }

    public static boolean isFileOrNetworkUrl(String url) {
        return ((url == null || url.length() == 0) ? false : (isAndroidAssetUrl(url) ||
            isFileUrl(url) || isHttpUrl(url) || isHttpsUrl(url) || isContentUrl(url)));
    }

    public static boolean isWidgetUrl(String url) {
        return (url != null && url.startsWith("widget:"));
    }

    public static boolean isBlankUrl(String url) {
        return "about:blank".equals(url);
    }

    /**
     * An absolute file system path or a file:// url.
     */
    public static boolean isFilePath(String path) {
        return path != null && (path.startsWith("/") || isFileUrl(path));
    }

    /**
     * A file that can be read directly: an absolute path or a file:// url outside the assets.
     */
    public static boolean isLocalPath(String url) {
        return url != null && (url.startsWith("/") || (isFileUrl(url) && !isAndroidAssetUrl(url)));
    }

    /**
     * The file system path of a file:// url; other strings are returned as they are.
     */
    public static String toAbsolutePath(String url) {
        return isFileUrl(url) ? url.substring("file://".length()) : url;
    }

    public static String decodePath(String path) {
        return path != null ? android.net.Uri.decode(path) : null;
    }

    /**
     * Normalizes the path of a url or file path: "." segments are dropped, ".." removes the
     * segment before it and doubled slashes collapse, so "file:///a/b/../c/./d.html" gives
     * "file:///a/c/d.html". Query and fragment are kept; urls without a path (data:, about:)
     * are returned as they are.
     */
    public static String resolvePath(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        int start = 0;
        int schemeEnd = url.indexOf("://");
        if (hasUriScheme(url)) {
            if (schemeEnd < 0) {
                // data:, javascript:, about: and the like have no path
                return url;
            }
            start = schemeEnd + 3;
            if (!url.startsWith("file://")) {
                int slash = url.indexOf('/', start);
                if (slash < 0) {
                    return url;
                }
                start = slash;
            }
        }
        int end = url.length();
        for (char c : new char[]{'?', '#'}) {
            int index = url.indexOf(c, start);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        String path = url.substring(start, end);
        String[] parts = path.split("/", -1);
        java.util.LinkedList<String> out = new java.util.LinkedList<String>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            boolean last = i == parts.length - 1;
            if (part.equals(".") || (part.isEmpty() && i > 0 && !last)) {
                continue;
            }
            if (part.equals("..")) {
                if (out.size() > 1 || (out.size() == 1 && !out.getFirst().isEmpty())) {
                    out.removeLast();
                }
                continue;
            }
            out.add(part);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < out.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(out.get(i));
        }
        return url.substring(0, start) + sb + url.substring(end);
    }

    public static String stripAndroidAssetPrefix(String url) {
        int idx = url.indexOf("/android_asset/");
        if (idx < 0) {
            return url;
        }
        int len = "/android_asset/".length();
        return url.substring(idx + len);
    }

    private static String resolveUrlString(String baseUrlSpec, String relUrlSpec, boolean doEncoding) {
        if (relUrlSpec == null || "".equals(relUrlSpec)) {
            return "";
        }
        try {
            URL parsedUrl = resolveUrlObject(baseUrlSpec, relUrlSpec, doEncoding);
            String scheme = parsedUrl.getProtocol();
            if (scheme.contains("http")) {
                return parsedUrl.toExternalForm();
            } else {
                return scheme + "://" + parsedUrl.getFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relUrlSpec;
    }

    public static String resolveUrl(String baseUrlSpec, String relUrlSpec) {
        return resolveUrlString(baseUrlSpec, relUrlSpec, false);
    }

    public static URI toWebSocketUri(URI uri, boolean flagProxyWebSocketV2) {
        String scheme = uri.getScheme();
        String websocketScheme = scheme;
        if (StringUtils.isEmpty(scheme) || "http".equals(scheme)) {
            websocketScheme = "ws";
        } else {
            if ("https".equals(scheme)) {
                websocketScheme = flagProxyWebSocketV2 ? "ws" : "wss";
            }
        }
        String host = uri.getHost();
        int port = uri.getPort();
        if (port <= 0) {
            port = "wss".equals(websocketScheme) ? 443 : 80;
        }
        String path = uri.getRawPath();
        String query = uri.getRawQuery();
        String fragment = uri.getRawFragment();
        uri = URI.create(websocketScheme + "://" + host + ":" + port + (path != null ? path : "") +
            (query != null ? "?" + query : "") +
                (fragment != null ? "#" + fragment : ""));
        return uri;
    }

    private static URL resolveUrlObject(String baseUrlSpec, String relUrlSpec, boolean doEncoding) throws Exception {
        URL parsedUrl;
        if (doEncoding || '?' != relUrlSpec.charAt(0)) {
            parsedUrl = new URL(new URL(baseUrlSpec), relUrlSpec);
        } else {
            int position = baseUrlSpec.lastIndexOf('?');
            if (-1 != position) {
                baseUrlSpec = baseUrlSpec.substring(0, position);
            }
            parsedUrl = new URL(baseUrlSpec + relUrlSpec);
        }
        boolean needToChangeFile = false;
        String file = parsedUrl.getFile();
        if (!relUrlSpec.startsWith("/")) {
            while (file.startsWith("/.")) {
                if (file.startsWith("/../")) {
                    file = file.substring(3);
                } else {
                    if (!file.startsWith("/./") || !file.startsWith("/../")) {
                        break;
                    }
                    file = file.substring(2);
                }
                needToChangeFile = true;
            }
        }
        int end;
        while (-1 != (end = file.indexOf("/\\"))) {
            file = file.substring(0, end + 1) + file.substring(end + 2);
            needToChangeFile = true;
        }
        if (needToChangeFile) {
            parsedUrl = new URL(parsedUrl, file);
        }
        return parsedUrl;
    }

    private static String getCachedBaseDir() {
        if (cachedBaseDir == null) {
            cachedBaseDir = StoragePaths.getExternalStorageRoot().getAbsolutePath();
        }
        return cachedBaseDir;
    }
}
