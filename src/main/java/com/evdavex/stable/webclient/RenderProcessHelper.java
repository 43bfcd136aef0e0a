/*
 * Attaches a RenderProcessMonitor as a WebView's render process client or removes it; any
 * exception is caught and printed, so a failure leaves the WebView without a monitor instead of
 * propagating.
 */
package com.evdavex.stable.webclient;

import android.webkit.WebView;
import android.webkit.WebViewRenderProcessClient;

final class RenderProcessHelper {

    static final void attachRenderClient(WebView webView) {
        try {
            WebViewRenderProcessClient renderClient = new RenderProcessMonitor(webView.getContext());
            webView.setWebViewRenderProcessClient(renderClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final void detachRenderClient(WebView webView) {
        try {
            webView.setWebViewRenderProcessClient(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
