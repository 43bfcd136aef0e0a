package com.evdavex.stable.webclient;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;

import com.evdavex.sdk.ProcessRenderDetail;
import com.evdavex.stable.log.Logger;
import com.uzmap.pkg.uzcore.EngineWebView;
import com.uzmap.pkg.uzcore.EventDispatcher;

final class RenderProcessMonitor extends WebViewRenderProcessClient {
    protected EventDispatcher eventDispatcher;

    RenderProcessMonitor(Context context) {
        eventDispatcher = EventDispatcher.getInstance(context);
    }

    @Override
    public void onRenderProcessResponsive(WebView webView, WebViewRenderProcess webViewRenderProcess) {
        Logger.logError("WebView render process on responsive!");
        String url = webView.getUrl();
        ConsoleEntry consoleEntry = new ConsoleEntry(url == null ? "unknown.html" : url);
        consoleEntry.setLevel(6);
        consoleEntry.setMessage("WebView render process on responsive!");
        this.eventDispatcher.dispatchConsoleEntry(consoleEntry);
        EngineWebView engineView = (EngineWebView) webView;
        this.eventDispatcher.notifyRenderResponsive(engineView, new ProcessRenderDetail(webViewRenderProcess));
    }

    @Override
    public void onRenderProcessUnresponsive(WebView webView, WebViewRenderProcess webViewRenderProcess) {
        Logger.logError("WebView render process on unresponsive!");
        String url = webView.getUrl();
        ConsoleEntry consoleEntry = new ConsoleEntry(url == null ? "unknown.html" : url);
        consoleEntry.setLevel(6);
        consoleEntry.setMessage("WebView render process on unresponsive!");
        this.eventDispatcher.dispatchConsoleEntry(consoleEntry);
        EngineWebView engineView = (EngineWebView) webView;
        this.eventDispatcher.notifyRenderUnresponsive(engineView, new ProcessRenderDetail(webViewRenderProcess));
    }
}
