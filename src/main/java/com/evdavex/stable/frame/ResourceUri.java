/*
 * Wraps an android Uri together with its string form and answers questions about it: host, path,
 * query parameters, and a set of is* checks. Most checks pass the string form to PathUtils, and a
 * few compare the host with a fixed name. Parsing never throws: empty input or a parse failure
 * gives a wrapper whose Uri and string are both null. With no Uri, host and path come back as "",
 * while query parameters and the string form come back as null.
 */
package com.evdavex.stable.frame;

import android.net.Uri;

import com.evdavex.stable.cache.FileSystem2;
import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;

public final class ResourceUri {

    private Uri uri;
    /**
     * Set only through fromUri; stays null for empty input, so the PathUtils checks then receive
     * null.
     */
    private String urlString;

    private ResourceUri(Uri u) {
        uri = u;
    }

    public static ResourceUri fromUri(Uri uri) {
        ResourceUri aUriWrapper = new ResourceUri(uri);
        aUriWrapper.urlString = uri != null ? uri.toString() : null;
        return aUriWrapper;
    }

    public static ResourceUri parse(String url) {
        if (StringUtils.isEmpty(url)) {
            // Empty input skips Uri.parse entirely and leaves both fields null.
            return new ResourceUri(null);
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception exception) {
        }
        return ResourceUri.fromUri(uri);
    }


    public String getHost() {
        return uri != null ? uri.getHost() : "";
    }

    public boolean isThumbnail() {
        String value = getQueryParam("thumbnail");
        // A missing parameter gives null to BooleanParser, as does a wrapper without a Uri.
        return BooleanParser.isTrue(value);
    }

    public String getUrlParam() {
        return getQueryParam("url");
    }


    public String getPath() {
        return uri != null ? uri.getPath() : "";
    }

    public Uri getUri() {
        return uri;
    }

    public String getUrlString() {
        return urlString;
    }

    public boolean isLocal() {
        return PathUtils.isLocalResourceUrl(getUrlString());
    }

    public boolean isRemote() {
        return PathUtils.isNetworkUrl(getUrlString());
    }

    public boolean isAssetUrl() {
        return PathUtils.isBoxUrl(getUrlString());
    }

    public boolean isWebPage() {
        return PathUtils.isCacheUrl(getUrlString());
    }

    public boolean isDocument() {
        return PathUtils.isContentUrl(getUrlString());
    }

    public boolean isImage() {
        return PathUtils.isDataCacheUrl(getUrlString());
    }

    public boolean isApiUrl() {
        return PathUtils.isApiUrl(getUrlString());
    }

    public boolean isStatic() {
        return PathUtils.isFsUrl(getUrlString());
    }

    public boolean isAppIcon() {
        return "appicon".equals(getHost());
    }

    public boolean isLoadImage() {
        return "loadimage".equals(getHost());
    }

    public boolean isVitalsScript() {
        return "vitals.js".equals(getHost());
    }

    public boolean isCachedUrl() {
        return isInCache(getUrlString());
    }

    @Override
    public String toString() {
        if (urlString != null) return urlString;
        // Without a string form, falls back to Object's default class@hash text.
        return super.toString();
    }

    public static boolean isHttp(String url) {
        return PathUtils.isNetworkUrl(url);
    }

    public static boolean isInCache(String url) {
        // Empty URLs are rejected before the file system lookup.
        if (StringUtils.isEmpty(url)){
            return false;
        }
        return FileSystem2.getInstance().hasPath(url);
    }

    public static boolean isDataUrl(String url) {
        return PathUtils.isDataUrl(url);
    }

    public static boolean isApi(String url) {
        return PathUtils.isApiUrl(url);
    }


    public boolean isProtocolUrl() {
        return PathUtils.isPackageUrl(getUrlString());
    }

    public boolean isLoadable() {
        return PathUtils.isStoreUrl(getUrlString());
    }

    public boolean isPlayable() {
        return PathUtils.isWidgetUrl(getUrlString());
    }


    public String getDecodedPath() {
        return PathUtils.decodePath(getPath());
    }

    public String getQueryParam(String key) {
        return uri != null ? uri.getQueryParameter(key) : null;
    }


    public String getRawLocation() {
        String part = uri != null ? uri.getSchemeSpecificPart() : "";
        String fragment = uri != null ? uri.getFragment() : null;
        return part.replaceFirst("//", "") + (fragment != null ? "#"+fragment : "");
    }

}
