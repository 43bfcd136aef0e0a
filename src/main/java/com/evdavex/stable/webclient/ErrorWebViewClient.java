/*
 * Routes WebView load failures into the inherited error handling and the performance logger. A
 * failure of the top-level document goes to handlePageError. Failures of subresources, and every
 * HTTP error status, go only to logError. When logging is enabled, each HTTP error is also
 * recorded with its request and response details, and the first visible paint of a page is marked.
 */
package com.evdavex.stable.webclient;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.sdk.PerformanceContext;

import java.util.Map;

import org.json.JSONObject;

class ErrorWebViewClient extends BaseErrorWebViewClient {
    ErrorWebViewClient(Context context, boolean enabled, String tag) {
        super(context, enabled, tag);
    }

    @Override
    public final void onPageCommitVisible(WebView webView, String url) {
        if (loggingEnabled) {
            webLogger.markPaint();
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        String uri = webResourceRequest.getUrl().toString();
        boolean isForMainFrame = webResourceRequest.isForMainFrame();
        int errorCode = webResourceError.getErrorCode();
        CharSequence description = webResourceError.getDescription();
        // Only a main-frame failure reaches handlePageError; a failing image or script is logged
        // without disturbing the page.
        if (isForMainFrame) {
            handlePageError(webView, uri, errorCode, description);
        } else {
            logError(webView, uri, errorCode, description);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        String uri = webResourceRequest.getUrl().toString();
        int statusCode = webResourceResponse.getStatusCode();
        String reasonPhrase = webResourceResponse.getReasonPhrase();
        // This is logged for every status in every frame, before the optional detailed record
        // below.
        logError(webView, uri, statusCode, reasonPhrase);
        if (loggingEnabled) {
            String method = webResourceRequest.getMethod();
            Map<String, String> requestHeaders = webResourceRequest.getRequestHeaders();
            // isRedirect is queried only on API 24 and later; older devices always record false.
            boolean isRedirect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? webResourceRequest.isRedirect() : false;
            Map<String, String> responseHeaders = webResourceResponse.getResponseHeaders();
            PerformanceContext.HttpError httpError = new PerformanceContext.HttpError();
            httpError.name = uri;
            httpError.method = method;
            // Header maps become JSON objects, and a null map stays null rather than becoming an
            // empty object.
            httpError.requestHeader = requestHeaders != null ? new JSONObject(requestHeaders) : null;
            httpError.responseHeader = responseHeaders != null ? new JSONObject(responseHeaders) : null;
            httpError.responseStatus = statusCode;
            httpError.errorData = reasonPhrase;
            httpError.isRedirect = isRedirect;
            webLogger.addHttpError(httpError);
        }
    }
}
