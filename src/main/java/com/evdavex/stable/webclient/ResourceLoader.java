/*
 * Produces the bytes, text and WebResourceResponse objects for resources the app serves itself.
 * loadBytes and loadString read through one of two ResourceCache stores chosen by the bundled
 * flag, and can try the cache before fetching. buildResponse maps an engine-local ResourceUri to a
 * response: a built-in script, the app icon, a local image with an optional thumbnail, or a file
 * from the widget and data directories. Remote images are refused with a 403. Each stream-based
 * response carries the headers from buildHeaders.
 */
package com.evdavex.stable.webclient;

import android.webkit.WebResourceResponse;

import com.evdavex.stable.frame.BuiltinScripts;
import com.evdavex.stable.frame.ResourceUri;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.UrlUtil;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.cache2.ResourceCache;
import com.evdavex.stable.cache2.ResourceResponse;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.MimeUtil;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

public class ResourceLoader {


    public static final byte[] loadBytes(String path, boolean bundled, boolean checkCached) {
        ResourceCache.CacheStore storeFor = ResourceCache.getCache(bundled);
        // With checkCached false the lookup is skipped and fetchBytes always runs; with true, a
        // cached array is returned without fetching.
        byte[] bArr = checkCached ? storeFor.getBytes(path) : null;
        return bArr != null ? bArr : storeFor.fetchBytes(path);
    }

    public static final String loadString(String path, boolean bundled, boolean checkCached) {
        ResourceCache.CacheStore storeFor = ResourceCache.getCache(bundled);
        String text = checkCached ? storeFor.getText(path) : null;
        if (text != null) {
            return text;
        }
        // The fetched bytes are not used directly. The text is read back from the store
        // afterwards, so the result is null whenever getText has nothing for the path.
        storeFor.fetchBytes(path);
        return storeFor.getText(path);
    }

    /**
     * Synchronized on the class, so concurrent requests build responses one at a time. The checks
     * run in a fixed order: vitals script, app icon, non-image files, then images.
     */
    public static synchronized WebResourceResponse buildResponse(ResourceUri resourceUri, Map<String, String> map) {
        if (resourceUri.isVitalsScript()) {
            return buildVitalsResponse();
        }
        if (resourceUri.isAppIcon()) {
            InputStream openAppIcon = IoUtils.openAppIcon();
            if (openAppIcon == null) {
                return null;
            }
            return ResourceResponse.create("image/png", openAppIcon, buildHeaders("image/png"));
        }
        if (!resourceUri.isLoadImage()) {
            return buildFileResponse(resourceUri);
        }
        String urlParam = resourceUri.getUrlParam();
        // Only image parameters that do not start with "http" are opened locally; a remote or
        // missing parameter falls through to the 403 "Local Resource Only" response.
        if (urlParam != null && !urlParam.startsWith("http")) {
            boolean isThumbnail = resourceUri.isThumbnail();
            String resolveWidgetUrl = UrlUtil.resolveWidgetUrl(urlParam, (UZWidgetInfo) null);
            // The type comes from the file extension first and from the request's Accept header
            // only when that is empty.
            String extensionOf = MimeUtil.getFileExtension(resolveWidgetUrl);
            String mimeOf = MimeUtil.mimeTypeForPath(extensionOf);
            if (StringUtils.isEmpty(mimeOf)) {
                mimeOf = resolveMimeType(map);
            }
            if (isThumbnail) {
                // When no thumbnail path is produced, the full image is served.
                String thumbnailPath = BitmapCodec.thumbnailPath(resolveWidgetUrl, mimeOf);
                if (thumbnailPath != null) {
                    resolveWidgetUrl = thumbnailPath;
                }
            }
            InputStream inputStream;
            try {
                inputStream = IoUtils.openStream(resolveWidgetUrl);
            } catch (IOException e) {
                // A failure to open is treated as a missing file and gives a null response.
                e.printStackTrace();
                inputStream = null;
            }
            if (inputStream == null) {
                return null;
            }
            return ResourceResponse.create(mimeOf, inputStream, buildHeaders(mimeOf));
        }
        return ResourceResponse.createError(403, "Local Resource Only");
    }

    /**
     * A file of the widget or of the data directories that a page names by one of the engine's
     * schemes (widget:, fs:, cache:, box:...); null when there is no such file.
     */
    private static WebResourceResponse buildFileResponse(ResourceUri resourceUri) {
        WebviewManager manager = WebviewManager.peekInstance();
        // Without a manager or a current config, the URL is resolved with no widget info.
        ConfigInfo config = manager != null ? manager.getCurrentConfig() : null;
        String path = UrlUtil.resolveWidgetUrl(resourceUri.getUrlString(),
                config != null ? config.getWidgetInfo() : null);
        if (path == null) {
            return null;
        }
        InputStream inputStream;
        try {
            inputStream = IoUtils.openStream(path);
        } catch (IOException e) {
            inputStream = null;
        }
        if (inputStream == null) {
            return null;
        }
        String mime = MimeUtil.mimeTypeForPath(path);
        if (StringUtils.isEmpty(mime)) {
            // Files of unknown type are served as generic binary data.
            mime = "application/octet-stream";
        }
        return ResourceResponse.create(mime, inputStream, buildHeaders(mime));
    }

    static final WebResourceResponse buildVitalsResponse() {
        byte[] loadVitalsMin = BuiltinScripts.loadVitalsMin();
        if (loadVitalsMin == null) {
            return null;
        }
        return new ResourceResponse("text/javascript", new java.io.ByteArrayInputStream(loadVitalsMin));
    }

    private static String resolveMimeType(Map<String, String> map) {
        String accept;
        if (map != null) {
            accept = map.get("Accept");
        } else {
            accept = null;
        }
        // Without headers or an Accept header, the type defaults to "image/jpeg".
        if (accept == null) {
            return "image/jpeg";
        }
        String[] types = accept.split(",");
        for (int i = 0; i < types.length; i++) {
            String type = types[i].split(";")[0].trim();
            if (type.startsWith("image/") && !type.equals("image/*")) {
                return type;
            }
        }
        return "image/jpeg";
    }

    private static Map<String, String> buildHeaders(String mimeType) {
        // Hashtable rejects null values, so a null mimeType would throw here. Each caller
        // substitutes a default for an empty type first.
        Map<String, String> hashtable = new Hashtable<>();
        hashtable.put("X-Powered-By", "ClientAPIService");
        hashtable.put("Content-Type", mimeType);
        return hashtable;
    }
}
