package com.evdavex.stable.webclient;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * The client of pages from API 24: links to load come as requests.
 */
class WebViewClientOreo extends ErrorWebViewClient {

    WebViewClientOreo(Context context, boolean useProxy, String rootDir) {
        super(context, useProxy, rootDir);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString(), true, request.isForMainFrame(),
                request.getMethod(), request.getRequestHeaders());
    }
}
