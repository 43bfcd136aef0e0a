/*
 * Builds WebResourceResponse objects for content served to a WebView, choosing the constructor by
 * API level. From Lollipop on, the status-aware constructor carries a status code, a reason and
 * headers. Below it, only the MIME type, the UTF-8 encoding and the stream can be given, so
 * headers and error codes are dropped there.
 */
package com.evdavex.stable.cache2;

import android.os.Build;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

public class ResourceResponse extends WebResourceResponse {
    public ResourceResponse(String mimeType, InputStream responseStream) {
        super(mimeType, "UTF-8", responseStream);
    }

    public static WebResourceResponse create(String mimeType, InputStream inputStream, Map<String, String> headers) {
        // Example: on API 21 or later the result is a 200 OK response with the given headers; on
        // API 19 the headers are ignored.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                (new ResourceResponse.ModernResponse(mimeType, inputStream, headers)) :
                (new ResourceResponse(mimeType, inputStream));
    }

    public static WebResourceResponse createError(int httpStatusCode, String httpStatusReason) {
        // Below Lollipop no status can be set, so an error becomes a response with no MIME type
        // and no stream.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                (new ResourceResponse.ModernResponse(httpStatusCode, httpStatusReason)) :
                (new ResourceResponse(null, null));
    }

    /**
     * Wraps the constructor that takes status and headers, which exists only from API 21; it is
     * created only behind the version checks above.
     */
    private static class ModernResponse extends WebResourceResponse {
        public ModernResponse(String mimeType, InputStream data, Map<String, String> headers) {
            super(mimeType, "UTF-8", 200, "OK", headers, data);
        }

        public ModernResponse(int httpStatusCode, String httpStatusReason) {
            super(null, "UTF-8", httpStatusCode, httpStatusReason, null, null);
        }
    }
}
