/*
 * Listens for the WebView render process becoming unresponsive or responsive again. Each change is
 * written to the error log and reported as a console entry for the page's URL. It is then passed,
 * with the process and a responsive flag, to the dispatcher obtained in the constructor.
 */
package com.evdavex.stable.webclient;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;

import com.evdavex.sdk.ProcessRenderDetail;
import com.evdavex.stable.log.Logger;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.b;

final class RenderProcessMonitor extends WebViewRenderProcessClient {
    protected b eventDispatcher;

    RenderProcessMonitor(Context context) {
        eventDispatcher = b.b(context);
    }

    @Override
    public void onRenderProcessResponsive(WebView webView, WebViewRenderProcess webViewRenderProcess) {
        Logger.logError("WebView render process on responsive!");
        String url = webView.getUrl();
        // A page with no URL is reported under "unknown.html". With no line set, a page at
        // page.html is described as "WebView render process on responsive! at page.html:1".
        ConsoleEntry consoleEntry = new ConsoleEntry(url == null ? "unknown.html" : url);
        // Level 6 replaces the entry's default of 4.
        consoleEntry.setLevel(6);
        consoleEntry.setMessage("WebView render process on responsive!");
        this.eventDispatcher.postConsoleEntry(consoleEntry);
        UZWebView engineView = (UZWebView) webView;
        // The true flag marks the process as responsive again; the unresponsive callback passes
        // false.
        this.eventDispatcher.onRenderProcessChanged(engineView, new ProcessRenderDetail(webViewRenderProcess), true);
    }

    @Override
    public void onRenderProcessUnresponsive(WebView webView, WebViewRenderProcess webViewRenderProcess) {
        Logger.logError("WebView render process on unresponsive!");
        String url = webView.getUrl();
        ConsoleEntry consoleEntry = new ConsoleEntry(url == null ? "unknown.html" : url);
        consoleEntry.setLevel(6);
        consoleEntry.setMessage("WebView render process on unresponsive!");
        this.eventDispatcher.postConsoleEntry(consoleEntry);
        UZWebView engineView = (UZWebView) webView;
        this.eventDispatcher.onRenderProcessChanged(engineView, new ProcessRenderDetail(webViewRenderProcess), false);
    }
}
