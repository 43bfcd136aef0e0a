package com.evdavex.stable.webclient;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * The client of pages from API 21: requests carry their method, headers and frame.
 */
class BaseErrorWebViewClient extends InterceptingWebViewClient {

    BaseErrorWebViewClient(Context context, boolean useProxy, String rootDir) {
        super(context, useProxy, rootDir);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        WebResourceResponse response = interceptRequest(view, url, request.isForMainFrame(),
                request.hasGesture(), request.getMethod(), request.getRequestHeaders());
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }
}
