package com.evdavex.stable.webclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.device3.StorageBridge;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.History;
import com.evdavex.stable.frame.UrlUtil;
import com.evdavex.stable.frame.WindowCallback;
import com.evdavex.stable.images.CookieBridge;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.log.PerformanceTracker;
import com.evdavex.stable.module.FrameEvent;
import com.evdavex.stable.module.NodeEvent;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.query.JsonParams;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.webpage.EventManager;
import com.evdavex.stable.webpage.FrameHost;
import com.evdavex.stable.webpage.PageContract;
import com.evdavex.stable.webpage.PageFrame;
import com.evdavex.stable.webview.BaseWebView;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.KeyDispatch;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.gesture.Event;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A page in a system WebView: a window's own page, a frame or a page of a frame group. Its script
 * gets the engine's API object; the calls it makes run on the main thread and their results are
 * evaluated back into it.
 */
public class WebViewHost extends BaseWebView implements UZWebView, BaseChromeClient.VideoPosterListener {
    /** The key under which a call's arguments carry the id of its script callback. */
    public static final String CALLBACK_KEY = "_cbId";

    private final int type;
    private FrameHost host;
    private PageFrame container;
    private final EventManager events;
    private final com.uzmap.pkg.uzcore.uzmodule.b modules;
    private final PerformanceTracker webLogger;
    private String name;
    private String currentUrl;
    private JsonParams pageParams;
    private ScrollState scrollState;
    private WebViewProvider provider;
    private boolean pageStarted;
    private boolean pageFinished;
    private boolean swipeEnabled;
    private boolean suspended;
    private long lastBottomTime;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewHost(int type, Context context, FrameHost host) {
        super(context, false);
        this.type = type;
        this.host = host;
        this.events = new EventManager(context);
        this.modules = new com.uzmap.pkg.uzcore.uzmodule.b(this);
        this.webLogger = Logger.isPerformanceEnabled() ? new PerformanceTracker() : null;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(false);
        addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
        addJavascriptInterface(StorageBridge.getInstance(context), StorageBridge.NAME);
        ConfigInfo config = h();
        String rootDir = config != null && config.getWidgetInfo() != null
                ? config.getWidgetInfo().widgetPath : null;
        // a packed widget's files are read through the engine (contents: urls), decoded
        BaseWebViewClient.install(this, config != null && config.smode, rootDir);
        BaseChromeClient.install(this);
        CookieBridge.getInstance().setAcceptThirdPartyCookies(this, true);
    }

    public PerformanceTracker getWebLogger() {
        return webLogger;
    }

    public boolean isLogEnabled() {
        return webLogger != null;
    }

    // the page's calls into the engine

    /**
     * The object the page's script calls the engine through (its name is {@link #BRIDGE_NAME}).
     */
    public final class JsBridge {

        /**
         * Runs module.method with the JSON arguments; the callback id, when not empty, names the
         * script callback told of the results. Returns what the method returned, as text. A remote
         * (http or https) page's calls are refused: they run nothing and return null.
         */
        @JavascriptInterface
        public String call(final String module, final String method, String args, String callbackId) {
            if (PathUtils.isNetworkUrl(currentUrl)) {
                return null;
            }
            JSONObject json;
            try {
                json = StringUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args);
                if (!StringUtils.isEmpty(callbackId)) {
                    json.put(CALLBACK_KEY, callbackId);
                }
            } catch (Exception e) {
                json = new JSONObject();
            }
            final UZModuleContext call = new UZModuleContext(json.toString(), WebViewHost.this);
            if (MainThread.isMainThread()) {
                return textOf(a(module, method, call));
            }
            final Object[] result = new Object[1];
            final CountDownLatch done = new CountDownLatch(1);
            MainThread.postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        result[0] = a(module, method, call);
                    } finally {
                        done.countDown();
                    }
                }
            });
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return textOf(result[0]);
        }
    }

    private static String textOf(Object value) {
        return value != null ? value.toString() : null;
    }

    /**
     * A path relative to the page's URL, or of one of the engine's schemes (widget:, fs:,
     * cache:...), as the file it names.
     */
    @Override
    public String makeRealPath(String path) {
        return realPathOf(currentUrl, path, getWidgetInfo());
    }

    public static String realPathOf(String base, String path, com.uzmap.pkg.uzkit.data.UZWidgetInfo info) {
        if (StringUtils.isEmpty(path)) {
            return path;
        }
        String resolved = StringUtils.isEmpty(base) ? path : UrlUtil.resolveRelativeUrl(base, path);
        if (!PathUtils.isLocalResourceUrl(resolved)) {
            return resolved;
        }
        String real = UrlUtil.resolveWidgetUrl(resolved, info);
        if (real == null) {
            return resolved;
        }
        return real.startsWith("/") ? "file://" + real : real;
    }

    @Override
    public void onResult(UZModuleContext call, String ret, String err, boolean isString, boolean finished) {
        String id = call.optString(CALLBACK_KEY);
        if (StringUtils.isEmpty(id) || v()) {
            return;
        }
        String value = ret == null ? "null" : isString ? JSONObject.quote(ret) : ret;
        String error = err == null ? "null" : err;
        evaluateScript("api._onResult(" + JSONObject.quote(id) + "," + value + "," + error + ","
                + finished + ");", null);
    }

    @Override
    public Object a(String module, String method, UZModuleContext moduleContext) {
        return modules.a(module, method, moduleContext);
    }

    @Override
    public String e(String name) {
        return modules.b(name);
    }

    @Override
    public void b() {
        ConfigInfo config = h();
        modules.a(config != null && config.debug, config != null ? config.widgetPath : null);
    }

    // load notices from the web clients

    @Override
    public void a(String url, Bitmap favIcon, boolean isReload) {
        pageStarted = true;
        pageFinished = false;
        events.reset();
        modules.b();
        if (host != null) {
            host.onPageStarted(this, url, favIcon, isReload);
        }
    }

    @Override
    public void b(String url, boolean newVisit) {
        pageFinished = true;
        injectApi();
        if (host != null) {
            host.onPageFinished(this, url, newVisit);
        }
    }

    /** Gives the page the API object, its names and parameters, then calls its apiready. */
    private void injectApi() {
        String script = API_SCRIPT + "if(window.api){"
                + "api.winName=" + JSONObject.quote(C() != null ? C() : "") + ";"
                + "api.frameName=" + JSONObject.quote(A() ? a() : "") + ";"
                + "api.pageParam=" + (pageParams != null ? pageParams.getJsonString() : "{}") + ";"
                + "if(typeof apiready=='function'){apiready();}}";
        evaluateScript(script, null);
    }

    @Override
    public void c(String url) {
        if (host != null) {
            host.onLoadError(this, url);
        }
    }

    @Override
    public void c(int progress) {
        if (host != null) {
            host.onProgressChanged(this, progress);
        }
    }

    @Override
    public void b(String url) {
        currentUrl = url;
    }

    @Override
    public void f(String url) {
        if (host != null) {
            host.onFrameStateChanged(a(), 4, 0, url, null);
        }
    }

    @Override
    public void a(String url, int progress, CharSequence title) {
        pageStarted = true;
    }

    // loads

    @Override
    public void a(String url, JsonWrapper2 options) {
        if (StringUtils.isEmpty(url) || isDestroyed()) {
            return;
        }
        String real = realPathOf(host != null ? host.getBaseUrl() : null, url, getWidgetInfo());
        loadUrl(real, options != null ? (Map<String, String>) options
                : new java.util.HashMap<String, String>());
    }

    @Override
    public void a(String baseUrl, String html, String contentDisposition) {
        if (StringUtils.isEmpty(html)) {
            return;
        }
        if (!StringUtils.isEmpty(baseUrl)) {
            loadHtml(baseUrl, html, null);
        } else {
            loadDataUtf8(html, HTML_MIME_TYPE);
        }
    }

    @Override
    public void a(String script, ValueCallback callback) {
        evaluateScript(script, callback);
    }

    // events of the page

    @Override
    public void b(FrameEvent event) {
        if (event.isInvalid() || host == null) {
            return;
        }
        if (host.addEventListener(event)) {
            return;
        }
        events.registerHandler(event);
    }

    @Override
    public void a(FrameEvent event) {
        if (host != null && host.removeEventListener(event)) {
            return;
        }
        events.removeEvent(event.name);
    }

    @Override
    public boolean a(String name, Object data) {
        return events.fireEvent(name, data);
    }

    @Override
    public boolean a(Event gesture) {
        return events.handleGesture(gesture);
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if (!events.isBlocked()) {
            events.handleTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY && scrollY > 0) {
            w();
        }
    }

    @Override
    public void w() {
        if (!events.getScrollToBottom()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now - lastBottomTime > 260L) {
            a("scrolltobottom", (Object) null);
        }
        lastBottomTime = now;
    }

    // the page's place in its window

    @Override
    public boolean A() {
        return type != 0;
    }

    @Override
    public boolean B() {
        return type == 0;
    }

    @Override
    public String C() {
        return host != null ? host.getWindowName() : null;
    }

    @Override
    public int D() {
        return AppEnv.pxToDp(getHeight());
    }

    @Override
    public void E() {
        requestFocus();
    }

    @Override
    public PageFrame G() {
        return container;
    }

    @Override
    public boolean H() {
        return type == 3;
    }

    @Override
    public boolean I() {
        return type == 1;
    }

    @Override
    public View J() {
        return this;
    }

    @Override
    public String a() {
        return name != null ? name : "";
    }

    @Override
    public void d(String name) {
        this.name = name;
    }

    @Override
    public void a(PageFrame container) {
        this.container = container;
    }

    @Override
    public void a(View view, boolean intercept) {
        addView(view);
    }

    @Override
    public void a(WindowCallback callback, String uri) {
    }

    @Override
    public ConfigInfo h() {
        return host != null ? host.getConfig() : null;
    }

    @Override
    public void i() {
        if (getParent() instanceof PageContract) {
            ((PageContract) getParent()).onChildRequest();
        }
    }

    @Override
    public void c() {
        if (getParent() instanceof PageContract) {
            ((PageContract) getParent()).onChildCancel();
        }
    }

    @Override
    public void a(NodeEvent event, boolean isShow) {
        if (container != null) {
            container.onNodeEvent(event, isShow);
        }
    }

    @Override
    public String k() {
        return currentUrl;
    }

    @Override
    public String z() {
        return k();
    }

    @Override
    public int m() {
        return AppEnv.pxToDp(getWidth());
    }

    @Override
    public ScrollState n() {
        return scrollState;
    }

    @Override
    public void a(ScrollState config) {
        scrollState = config;
    }

    @Override
    public boolean s() {
        return swipeEnabled;
    }

    @Override
    public void b(boolean isBacking) {
        swipeEnabled = isBacking;
    }

    @Override
    public FrameHost t() {
        return host;
    }

    @Override
    public JsonParams u() {
        return pageParams != null ? pageParams : new JsonParams(null);
    }

    @Override
    public void a(JsonParams params) {
        pageParams = params;
    }

    @Override
    public JsonParams f() {
        return host != null ? host.getPageParams() : null;
    }

    @Override
    public boolean v() {
        return isDestroyed();
    }

    @Override
    public boolean x() {
        return pageStarted;
    }

    @Override
    public boolean e() {
        return pageFinished;
    }

    @Override
    public WebViewProvider y() {
        if (provider == null) {
            provider = new WebViewProvider(this);
        }
        return provider;
    }

    @Override
    public int d() {
        return host != null ? host.getFlags() : 0;
    }

    @Override
    public int l() {
        return host != null ? host.getMode() : 0;
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public boolean i(boolean canGoBack) {
        return !v() && canGoBack && canGoBack();
    }

    @Override
    public boolean c(boolean hasEvent) {
        return !v() && hasEvent;
    }

    @Override
    public boolean b(int x, int y) {
        if (v()) {
            return false;
        }
        scrollBy(x, y);
        return true;
    }

    @Override
    public boolean a(int x, int y) {
        if (v()) {
            return false;
        }
        scrollTo(x, y);
        return true;
    }

    @Override
    public boolean a(Runnable runnable, long delay) {
        return delay > 0 ? postDelayed(runnable, delay) : post(runnable);
    }

    @Override
    public void a(View view, ViewGroup.LayoutParams params, String fragment, boolean topWindow, boolean isAnimate) {
        if (host != null) {
            host.addFrameView(view, params, fragment, topWindow, isAnimate);
        }
    }

    @Override
    public void a(View view) {
        if (host != null) {
            host.removeFrameView(view);
        }
    }

    @Override
    public View a(String uri) {
        if (StringUtils.isEmpty(uri)) {
            View parent = (View) getParent();
            return parent != null ? parent : this;
        }
        return host != null ? host.findView(uri) : null;
    }

    @Override
    public int a(int gravity) {
        return getEdgeOffset(gravity);
    }

    @Override
    public void a(boolean allowEdit) {
        if (allowEdit) {
            evaluateScript("document.body&&(document.body.contentEditable=true);", null);
        }
    }

    @Override
    public void a(String cookies, boolean jsCallback) {
        g(cookies);
    }

    @Override
    public void g(String cookies) {
        if (!StringUtils.isEmpty(cookies) && currentUrl != null) {
            CookieBridge.getInstance().setCookie(currentUrl, cookies);
        }
    }

    @Override
    public void b(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void d(boolean enabled) {
        getSettings().setSupportZoom(enabled);
        getSettings().setBuiltInZoomControls(enabled);
        getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void e(boolean enabled) {
        getSettings().setMediaPlaybackRequiresUserGesture(!enabled);
    }

    @Override
    public void f(boolean enabled) {
        getSettings().setCacheMode(enabled ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
    }

    @Override
    public void g(boolean setEncoding) {
        if (setEncoding) {
            getSettings().setDefaultTextEncodingName("UTF-8");
        }
    }

    @Override
    public void h(boolean enabled) {
        getSettings().setLoadsImagesAutomatically(enabled);
    }

    @Override
    public void g() {
        clearHistory();
    }

    @Override
    public void p() {
        suspended = true;
    }

    @Override
    public boolean q() {
        return suspended;
    }

    @Override
    public History o() {
        return null;
    }

    @Override
    public PerformanceTracker r() {
        return webLogger;
    }

    @Override
    public void onPosterRequested() {
    }

    @Override
    public void destroy() {
        if (isDestroyed()) {
            return;
        }
        events.release();
        modules.a();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        markDestroyed();
        host = null;
        BaseWebViewClient.detach(this);
        BaseChromeClient.detach(this);
        super.destroy();
    }

    // BaseWebView

    @Override
    protected boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    protected boolean handleKeyCode(int keyCode) {
        return false;
    }

    @Override
    protected boolean handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return false;
    }

    @Override
    protected void handleFocusChange(View v, boolean hasFocus) {
    }

    @Override
    protected boolean handleNavigationAction(KeyDispatch.NavigationAction action) {
        return dispatchGesture(action == KeyDispatch.NavigationAction.BACK ? Event.BACK : Event.LONG_PRESS);
    }

    @Override
    public String toString() {
        return "page[" + a() + "]@" + Integer.toHexString(hashCode());
    }
}
