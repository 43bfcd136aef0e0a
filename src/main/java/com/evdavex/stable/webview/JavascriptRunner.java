/*
 * Runs a script in a WebView and passes any result to an optional callback, which must be set with
 * setCallback before run. From KitKat evaluateJavascript delivers the result; earlier levels, or
 * an exception from evaluateJavascript, fall back to a javascript: URL that returns no value, so
 * the callback then gets null.
 */
package com.evdavex.stable.webview;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

class JavascriptRunner implements Runnable {
    private final String script;
    private final WebView webView;
    private ValueCallback callback;

    JavascriptRunner(String script, WebView webView) {
        this.script = script;
        this.webView = webView;
    }

    private void evaluate(){
        try {
            webView.evaluateJavascript(this.script, this.callback);
        } catch (Exception e) {
            loadScriptUrl();
        }
    }

    void setCallback(ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluate();
        } else {
            loadScriptUrl();
        }
    }

    /**
     * For compatibility reasons, load javascript using url.
     * <p/>
     * Note: should only be run on main thread.
     */
    private void loadScriptUrl() {
        webView.loadUrl("javascript:"+script);
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }
}
