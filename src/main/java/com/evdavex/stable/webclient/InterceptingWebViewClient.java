/*
 * Decides, for each WebView request, whether the app answers it or leaves it to WebView.
 * interceptRequest tries its sources in a fixed order: first local engine schemes through
 * ResourceLoader.buildResponse, then the WebShare interception hook, then, only when proxying is
 * on, "contents:" URLs read through ResourceLoader.loadBytes. The first non-null response is
 * returned. If every step gives null, shouldInterceptRequest hands the request to the superclass.
 */
package com.evdavex.stable.webclient;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.frame.ResourceUri;
import com.evdavex.stable.frame.UrlUtil;
import com.evdavex.stable.cache2.ResourceResponse;
import com.evdavex.stable.resource.ContentUrls;
import com.evdavex.stable.resource.ResourceUtil;
import com.evdavex.stable.util.MimeUtil;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.Map;

class InterceptingWebViewClient extends BaseWebViewClient {
    InterceptingWebViewClient(Context context, boolean enabled, String tag) {
        super(context, enabled, tag);
    }

    protected final WebResourceResponse interceptRequest(WebView webView, String url, boolean forMainFrame, boolean hasGesture, String method, Map<String, String> headers) {
        if (loggingEnabled) {
            webLogger.addResourceTiming(url, method);
        }
        // Local URIs return whatever buildResponse gives, even null, so they never reach the
        // WebShare hook or the proxy branch.
        ResourceUri parse = ResourceUri.parse(url);
        if (parse.isLocal()) {
            return ResourceLoader.buildResponse(parse, headers);
        }
        WebResourceResponse shouldInterceptRequest = WebShare.shouldInterceptRequest(webView, WebShare.makeRESRequest(webView, url, forMainFrame, hasGesture, method, headers));
        if (shouldInterceptRequest != null) {
            return shouldInterceptRequest;
        }
        // With proxying off, nothing beyond the local schemes and the WebShare hook is served.
        if (!useProxy) {
            return null;
        }
        Context context = webView.getContext();
        String makeWebviewTag = WebShare.makeWebviewTag(webView);
        String decodeString = ResourceUtil.decodeString(url);
        // The decoded URL chooses the store: bundled resources use the cached path and everything
        // else the non-bundled one. Both paths test only the raw url for the "contents:" prefix.
        return !ResourceUtil.isBundled(decodeString) ? buildContentsResponse(context, url, decodeString, makeWebviewTag) : buildCachedResponse(context, url, decodeString, makeWebviewTag);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // This overload carries no request details, so the request is treated as a non-main-frame
        // GET with no gesture and no headers. A local image request without a known extension
        // therefore gets the "image/jpeg" default.
        WebResourceResponse interceptRequest = interceptRequest(webView, url, false, false, "GET", null);
        return interceptRequest != null ? interceptRequest : super.shouldInterceptRequest(webView, url);
    }

    private WebResourceResponse buildCachedResponse(Context context, String url, String decodedUrl, String webviewTag) {
        if (url.startsWith("contents:")) {
            String mimeOf = MimeUtil.mimeTypeForPath(decodedUrl);
            String fileUrl = ContentUrls.toFileUrl(url);
            // Reads the file form of the URL from the bundled store, trying the cached copy before
            // fetching.
            byte[] loadBytes = ResourceLoader.loadBytes(fileUrl, true, true);
            if (loadBytes != null) {
                return new ResourceResponse(mimeOf, new java.io.ByteArrayInputStream(loadBytes));
            }
        }
        return null;
    }


    private WebResourceResponse buildContentsResponse(Context context, String url, String decodedUrl, String webviewTag) {
        if (url.startsWith("contents:")) {
            // The URL is resolved with no widget info and read from the non-bundled store, cached
            // copy first. Missing or zero-length content returns null, so the request falls
            // through.
            String resolveWidgetUrl = UrlUtil.resolveWidgetUrl(url, (UZWidgetInfo) null);
            String mimeOf = MimeUtil.mimeTypeForPath(decodedUrl);
            byte[] loadBytes = ResourceLoader.loadBytes(resolveWidgetUrl, false, true);
            int length = loadBytes != null ? loadBytes.length : 0;
            if (length <= 0) {
                return null;
            }
            return new ResourceResponse(mimeOf, new java.io.ByteArrayInputStream(loadBytes));
        }
        return null;
    }
}
