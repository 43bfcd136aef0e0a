package com.evdavex.stable.webclient;

import android.content.Context;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.evdavex.stable.log.Logger;

/**
 * The client of pages from API 26: a page whose render process ended is destroyed instead of
 * ending the app.
 */
class WebViewClientModern extends WebViewClientOreo {

    WebViewClientModern(Context context, boolean useProxy, String rootDir) {
        super(context, useProxy, rootDir);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Logger.logError("WebView render process gone: " + view.getUrl());
        if (view instanceof WebViewHost) {
            ((WebViewHost) view).destroy();
        }
        return true;
    }
}
