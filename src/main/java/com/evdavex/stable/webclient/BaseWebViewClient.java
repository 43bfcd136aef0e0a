/*
 * Routes a PageView's load, navigation, error, HTTP-auth and SSL callbacks to the PageManager and
 * to the page's own notify methods. install picks a subclass by SDK level, gives it the host's
 * logger and attaches it, and detach removes it. onPageStarted stores the resolved URL in lastUrl,
 * and onPageFinished checks that value before it reports completion and flushes cookies. Most
 * callbacks are final, so subclasses reuse the protected helpers handleUrl and handlePageError.
 */
package com.evdavex.stable.webclient;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavex.stable.resource.ContentUrls;
import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.frame.UrlUtil;
import com.evdavex.stable.images.CookieBridge;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.log.PerformanceTracker;
import com.evdavex.stable.query.JsonParams;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.webview.AuthDialog;
import com.uzmap.pkg.uzcore.PageManager;
import com.uzmap.pkg.uzcore.PageView;

import java.util.Map;

class BaseWebViewClient extends WebViewClient {

    /**
     * lastUrl starts empty so the equals check in onPageFinished works before any page has
     * started; it then holds the resolved URL of the most recent onPageStarted.
     */
    protected String rootDir, lastUrl = "";
    /**
     * When true, URLs are rewritten through ContentUrls before they are checked and before the
     * error page path is tested.
     */
    protected boolean useProxy;
    protected PageManager pageManager;
    protected PerformanceTracker webLogger;
    /**
     * Guards every use of webLogger, which is only assigned through setLogger during install.
     */
    protected boolean loggingEnabled;

    BaseWebViewClient(Context context, boolean useProxy, String rootDir) {
        this.useProxy = useProxy;
        this.rootDir = rootDir;
        this.pageManager = PageManager.of(context);
    }

    /**
     * Chooses the client class by version bands, e.g. SDK 23 (M) is below N, so it gets
     * ErrorWebViewClient, while SDK 26 and above get WebViewClientModern.
     */
    static final void install(WebViewHost host, boolean useProxy, String rootDir) {
        int sdk = Build.VERSION.SDK_INT;
        BaseWebViewClient client;
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            client = new BaseWebViewClient(host.getContext(), useProxy, rootDir);
        } else if (sdk < Build.VERSION_CODES.LOLLIPOP) {
            client = new InterceptingWebViewClient(host.getContext(), useProxy, rootDir);
        } else if (sdk < Build.VERSION_CODES.M) {
            client = new BaseErrorWebViewClient(host.getContext(), useProxy, rootDir);
        } else if (sdk < Build.VERSION_CODES.N) {
            client = new ErrorWebViewClient(host.getContext(), useProxy, rootDir);
        } else if (sdk < Build.VERSION_CODES.O) {
            client = new WebViewClientOreo(host.getContext(), useProxy, rootDir);
        } else {
            client = new WebViewClientModern(host.getContext(), useProxy, rootDir);
        }
        // Configured before the client is attached, so the logger is in place before any callback
        // can arrive.
        client.setLogger(host.getWebLogger(), host.isLogEnabled());
        host.setWebViewClient(client);
    }

    private void setLogger(PerformanceTracker logger, boolean logEnabled) {
        this.webLogger = logger;
        this.loggingEnabled = logEnabled;
    }

    /**
     * Visited-history updates are ignored.
     */
    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean blocked) {
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // Each loaded resource is marked only when logging was enabled at install time.
        if (loggingEnabled) {
            webLogger.markResourceLoaded(url);
        }
        if (Logger.debugMode) {
            Logger.logDebug("native", "WebViewClient onLoadResource: " + url);
        }
        pageManager.onResourceLoad(url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The cast assumes the client is only attached to PageView instances; any other WebView
        // raises ClassCastException here.
        PageView page = (PageView) view;
        if (page.isSuspended()) {
            return;
        }
        if (page.isDestroyed()) {
            return;
        }
        if (PathUtils.isBlankUrl(url)) {
            return;
        }
        // Completion is reported only when the finished URL equals both the resolved URL saved in
        // onPageStarted and the view's original URL, so a finish event whose URL does not match
        // both, as after a redirect, is dropped.
        String oldUrl = view.getOriginalUrl();
        if (lastUrl.equals(url) && url.equals(oldUrl)) {
            boolean remoteUrl = PathUtils.isNetworkUrl(url);
            page.notifyPageFinished(url, remoteUrl);
            // Cookies are flushed only after remote pages; local file pages skip it.
            if (remoteUrl) {
                CookieBridge cookieBridge = CookieBridge.getInstance();
                cookieBridge.flushCookies();
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        PageView page = (PageView) view;
        if (page.isDestroyed()) {
            return;
        }
        if (PathUtils.isBlankUrl(url)) {
            return;
        }
        // The page and lastUrl get the resolved form, while notifyPageStarted still receives the
        // raw URL.
        String formattedUrl = UrlUtil.resolvePath(url);
        page.setLoadingUrl(formattedUrl);
        this.lastUrl = formattedUrl;
        boolean isRemoteUrl = PathUtils.isNetworkUrl(url);
        page.notifyPageStarted(url, favicon, isRemoteUrl);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        handlePageError(view, failingUrl, errorCode, description);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        String username = null;
        String password = null;
        // Stored credentials are looked up only when the handler allows reuse and a view exists; a
        // result that is null or not exactly two entries falls through to the dialog.
        boolean reuseHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword();

        if (reuseHttpAuthUsernamePassword && view != null) {
            String[] credentials = AuthDialog.getCredentials(view, host, realm);
            if (credentials != null && credentials.length == 2) {
                username = credentials[0];
                password = credentials[1];
            }
        }

        if (username != null && password != null) {
            handler.proceed(username, password);
        } else {
            AuthDialog.showAuthDialog(view, handler, host, realm);
        }
    }

    /**
     * Login requests are only logged; no sign-in is attempted.
     */
    @Override
    public final void onReceivedLoginRequest(WebView view, String realm, String account,
                                       String args) {
        String text = "onReceivedLoginRequest: " + realm + ", " + account + ", " + args;
        Logger.logWarn(text);
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                   SslError error) {
        // The PageManager gets the first chance to handle the error; if it does, nothing else
        // runs.
        if (pageManager.interceptSslError(handler, error)) {
            return;
        }
        // When checkSsl is off in the app config, the load is cancelled without asking the user.
        boolean validate = pageManager.getAppConfig().checkSsl;
        if (!validate) {
            handler.cancel();
            return;
        }
        String title = LocaleStrings.alertTitle;
        String msg = LocaleStrings.certificateProblem;
        String ok = LocaleStrings.proceed;
        String cancel = LocaleStrings.back;

        DialogHelper.DialogOptions options =
                DialogHelper.newOptions(title, msg);
        options.setPositiveText(ok);
        options.setNegativeText(cancel);
        DialogHelper.alertOrConfirm(pageManager.getContext(), options, new DialogHelper.ResultCallback() {
            public void onResult(int retCode, String input) {
                // Any result other than the positive or negative button leaves the handler neither
                // proceeded nor cancelled.
                if (DialogInterface.BUTTON_POSITIVE == retCode) {
                    handler.proceed();
                } else if (DialogInterface.BUTTON_NEGATIVE == retCode) {
                    handler.cancel();
                }

            }
        });
    }

    @Override
    public final void onScaleChanged(WebView view, float oldScale, float newScale) {

    }

    @Override
    public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Redirect chains are always continued, never cancelled.
        continueMsg.sendToTarget();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The legacy callback has no request details, so it passes GET and null headers.
        return handleUrl(view, url, true, false, "GET", null);
    }

    final static void detach(WebViewHost host) {
        host.setWebViewClient(null);
    }

    /**
     * Returns true to stop the WebView loading the URL: after the optional proxy rewrite, the
     * PageManager override and URL interceptor are tried in that order, then invalid URLs are
     * blocked; only a valid, unclaimed URL returns false after notifyUrlLoading.
     */
    protected final boolean handleUrl(WebView view, String src, boolean internal,
                                      boolean mainFrame, String method, Map<String, String> headers) {
        String resolvedUrl = src;
        if (useProxy) {
            resolvedUrl = ContentUrls.toFileUrl(src);
        }
        PageView page = (PageView) view;
        if (pageManager.overrideUrlLoading(page, resolvedUrl)) {
            return true;
        }
        if (pageManager.interceptUrl(resolvedUrl)) {
            return true;
        }
        boolean validUrl = URLUtil.isValidUrl(resolvedUrl);
        if (!validUrl) {
            if (Logger.debugMode) {
                String msg = "WebViewClient shouldOverrideUrlLoading not valid Url: ";
                Logger.logDebug("native", msg + resolvedUrl);
            }
            // Invalid URLs are swallowed rather than handed to the WebView.
            return true;
        }
        page.notifyUrlLoading(resolvedUrl);
        return false;
    }

    /**
     * Reports a load failure to the page, then lets the PageManager claim it, and otherwise shows
     * the widget's local error page.
     */
    protected final void handlePageError(WebView view, String url, int errorCode, CharSequence description) {
        String text = "onReceivedPageError: " + url + ", " + errorCode + ", " + description;
        Logger.logWarn(text);
        PageView page = (PageView) view;
        if (page.isDestroyed()) {
            return;
        }
        // The page is notified even when the error is later intercepted or skipped.
        page.notifyPageError(url, errorCode, description);
        String descStr = description != null ? description.toString() : "";
        if (pageManager.interceptPageError(page, errorCode, descStr, url)) {
            return;
        } else if (PathUtils.isNetworkUrl(url) && errorCode == -1) {
            return;
        }

        // The failed URL, code and description go to the error page as JSON parameters set before
        // it loads.
        JsonWrapper errorJson = new JsonWrapper();
        errorJson.putOpt("failedUrl", url);
        errorJson.putOpt("errorCode", errorCode);
        errorJson.putOpt("description", description);
        page.setErrorParams(new JsonParams(errorJson.toString()));
        // e.g. a widgetPath of w/ gives w/error/error.html; it is loaded only if that path exists,
        // otherwise the failed page stays as it is.
        String errorUrl = page.getWidgetInfo().widgetPath + "error/error.html";
        if (useProxy) {
            errorUrl = ContentUrls.toContentsUrl(errorUrl);
        }
        if (IoUtils.pathExists(errorUrl)) {
            page.loadPage(errorUrl, (JsonWrapper2) null);
        }
    }

    /**
     * Writes a failure to the web error log with the view's current URL as context, skipping
     * favicon.ico requests.
     */
    protected final void logError(WebView view, String url, int errorCode, CharSequence description) {
        if (url != null && url.endsWith("favicon.ico")) {
            return;
        }

        String msg = description != null ? description.toString() : "";
        Logger.printWebError(view.getUrl(), url, errorCode, msg);
    }

}
