/*
 * A FrameLayout that implements the UZWebView contract and forwards page lifecycle, progress, load
 * errors, child views and event listeners to its FrameHost. After each page-state change,
 * notifyFrame reports the frame's name with a numeric id. The ids are 0 for start, 1 for progress,
 * 2 for finish, 3 for error and 4 for a fragment. Touch and over-scroll input goes to an
 * EventManager, which fires named events such as "scrolltobottom" back to page listeners. The
 * web-engine operations are empty hooks in this class: URL loads end in loadPage and script runs
 * end in evaluateScript. The destroyed flag, read through v(), makes most calls return early once
 * destroy() has run, and b() must run before any call that uses the module loader.
 */
package com.evdavex.stable.webframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.query.JsonParams;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.History;
import com.evdavex.stable.frame.WindowCallback;
import com.evdavex.stable.navigation.DoubleTapGuard;
import com.evdavex.stable.module.FrameEvent;
import com.evdavex.stable.module.NodeEvent;
import com.evdavex.stable.log.PerformanceTracker;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.webclient.ScrollState;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.webpage.EventManager;
import com.evdavex.stable.webpage.FrameEventHandler;
import com.evdavex.stable.webpage.FrameHost;
import com.evdavex.stable.webpage.FrameLoadListener;
import com.evdavex.stable.webpage.PageContract;
import com.evdavex.stable.webpage.PageFrame;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.gesture.Event;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.Map;

/**
 * Frame container implementing the page contract on a plain FrameLayout.
 * Page lifecycle callbacks and event listeners are forwarded to the frame host;
 * the WebView operations are no-ops here.
 */
public class WebFrameView extends FrameLayout implements com.uzmap.pkg.uzcore.UZWebView {
    /**
     * Only API levels from Lollipop up get the charset in the MIME string; older levels get the
     * bare "text/html".
     */
    public static final String HTML_MIME_TYPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            ? "text/html; charset=UTF-8" : "text/html";
    private static float density = AppEnv.density;
    /**
     * The minimum downward scroll step, in pixels, that counts as scrolling down. At density 2 it
     * is (int) 3.0 = 3 px.
     */
    private static final int SCROLL_SLOP = (int) (1.5f * density);
    protected String currentUrl;
    /**
     * Set in the constructor and nulled by destroy(). The error callback and the listener
     * add/remove paths check it for null before using it.
     */
    private FrameHost frameHost;
    private PageFrame frameCallback;
    private EventManager touchHandler;
    private ScrollState viewConfig;
    private JsonParams extraData;
    /**
     * Set false when a page starts and true when it finishes. e() reports it.
     */
    private boolean dataLoading;
    /**
     * Set false on page start and true by the a(String, int, CharSequence) callback. x() reports
     * it.
     */
    private boolean pageStarted;
    private boolean swipeEnabled;
    private boolean atBottom;
    /**
     * Only a(View, true) sets this, and nothing resets it, so one intercepting child switches this
     * view into its intercept mode for good.
     */
    private boolean touchIntercept;
    /**
     * Pixel distance above the content bottom at which scroll-to-bottom fires. It is taken from a
     * listener's "threshold" value in dp.
     */
    private int bottomThreshold;
    /**
     * Starts at construction time, so the first scroll-to-bottom event fires only if more than 260
     * ms have passed since then.
     */
    private long lastScrollTime = SystemClock.uptimeMillis();
    private String frameName;
    /**
     * Set when an event accepted by i.e has no handler yet. A later registration of such a
     * listener then fires "viewappear" at once.
     */
    private boolean appearPending;
    private boolean disappearPending;
    private int lastScrollY;
    private boolean destroyed = false;
    private int frameType;
    private WebViewProvider webViewProvider;
    /**
     * Created in b() and released and nulled in destroy(). e(String), a(String, String,
     * UZModuleContext) and the page-start callback call it, so b() has to run before them.
     */
    private com.uzmap.pkg.uzcore.uzmodule.b uzModuleLoader;

    public WebFrameView(int frameType, Context context, FrameHost frameHost) {
        super(context);
        this.frameHost = frameHost;
        this.frameType = frameType;
        this.touchHandler = new EventManager(context);
    }

    private void setPageStarted(boolean v) {
        pageStarted = v;
    }

    @Override
    public boolean A() {
        return this.frameType != 0;
    }

    @Override
    public boolean B() {
        return this.frameType == 0;
    }

    @Override
    public String C() {
        // Returns null after destroy(), because frameHost is null by then.
        if (this.v()) return null;
        return this.frameHost.getWindowName();
    }

    @Override
    public int D() {
        // Reports the view's height converted from pixels to dp. m() does the same for the width.
        return AppEnv.pxToDp(this.getHeight());
    }

    public final void markDestroyed() {
        this.destroyed = true;
    }

    @Override
    public PageFrame G() {
        return this.frameCallback;
    }

    @Override
    public boolean H() {
        return this.frameType == 3;
    }

    @Override
    public boolean I() {
        return this.frameType == 1;
    }

    @Override
    public View J() {
        return this;
    }

    @Override
    public void a(View view, boolean intercept) {
        // The child is always added. The flag only turns on, and a later call with false leaves it
        // as it was.
        this.addView(view);
        if (intercept) {
            this.touchIntercept = intercept;
        }
    }

    @Override
    public void a(WindowCallback callback, String uri) {
        this.attachFrame(callback, uri);
    }

    @Override
    public void b() {
        // Reads the debug flag and widget path from the host config, then builds and initializes
        // the module loader with them.
        ConfigInfo info = this.h();
        boolean debug = info.debug;
        String dir = info.widgetPath;
        this.uzModuleLoader = new com.uzmap.pkg.uzcore.uzmodule.b(this);
        this.uzModuleLoader.a(debug, dir);
    }

    @Override
    public void c(int progress) {
        // Every progress value goes to the host and to notifyFrame with id 1. At 100 the finished
        // callback runs as well, using a(), the frame name, as the URL and whether that name is a
        // network URL as the newVisit flag.
        this.frameHost.onProgressChanged(this, progress);
        this.notifyFrame(1, progress, null, null);
        if (100 == progress) {
            String url = this.a();
            boolean networkUrl = PathUtils.isNetworkUrl(url);
            this.b(url, networkUrl);
        }
    }

    @Override
    public void destroy() {
        // A second call returns here, so the teardown below runs at most once.
        if (this.v()) return;
        this.touchHandler.release();
        ViewGroup parentView = (ViewGroup) this.getParent();
        if (parentView != null) {
            parentView.removeView(this);
        }
        // The loader is released before the host reference is dropped, and the view is marked
        // destroyed last. Getters that check v() then start returning null or defaults.
        this.uzModuleLoader.a();
        this.uzModuleLoader = null;
        this.frameHost = null;
        this.clearCache(false);
        this.markDestroyed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Both branches pass the event on to the children. Only the EventManager's own
            // handling is skipped while it reports blocked.
            if (this.touchHandler.isBlocked()) {
                return super.dispatchTouchEvent(ev);
            }
            this.touchHandler.handleTouch(ev);
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // Any exception thrown while handling the event is swallowed, and the event is
            // reported as not consumed.
            return false;
        }
    }

    @Override
    public void f(String fragment) {
        this.notifyFrame(4, 0, null, fragment);
    }

    public UZWidgetInfo getWidgetInfo() {
        if (this.v()) return null;
        return this.frameHost.getConfig().getWidgetInfo();
    }

    @Override
    public ConfigInfo h() {
        if (this.v()) return null;
        return this.frameHost.getConfig();
    }

    @Override
    public void i() {
        PageContract parent = (PageContract) this.getParent();
        if (parent != null) {
            parent.onChildRequest();
        }
    }

    @Override
    public String k() {
        return this.currentUrl;
    }

    @Override
    public int m() {
        return AppEnv.pxToDp(this.getWidth());
    }

    @Override
    public ScrollState n() {
        return this.viewConfig;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.touchIntercept) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercept = super.onInterceptTouchEvent(ev);
        if (!intercept) {
            this.onTouchEvent(ev);
        }
        return intercept;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (!this.touchHandler.getScrollToBottom()) return;
        this.atBottom = clampedY && scrollY > 0;
        if (clampedY && scrollY > 0) {
            this.w();
            return;
        }
        // Fire when the visible bottom reaches the content bottom minus the threshold
        int contentHeight = (int) (this.getContentHeight() * density);
        // For example, content of 1000 at density 2 gives 2000 px, and a 100 px threshold gives
        // 1900.
        int threshold = contentHeight - this.bottomThreshold;
        // With a height of 800 and scrollY 1150, bottom is 1950.
        int bottom = this.getHeight() + scrollY;
        // From a lastScrollY of 1140 the step is 10 > SCROLL_SLOP, so the 1950 >= 1900 check
        // fires. Being exactly at the content bottom counts as scrolling down even without a step.
        boolean scrolledDown = scrollY - this.lastScrollY > SCROLL_SLOP || bottom == contentHeight;
        this.lastScrollY = scrollY;
        if (bottom >= threshold && scrolledDown) {
            this.w();
        }
    }

    @Override
    public boolean s() {
        return this.swipeEnabled;
    }

    @Override
    public FrameHost t() {
        return this.frameHost;
    }

    @Override
    public String toString() {
        // Produces text such as "frame[<name>]@1a2b3c", using the frame name from k() and the hash
        // code in hex.
        return "frame[" + this.k() + "]@" + Integer.toHexString(this.hashCode());
    }

    @Override
    public JsonParams u() {
        if (this.v()) return null;
        // When no extra data was set, each call returns a new empty JsonParams. Changes made to
        // that object are not kept.
        return this.extraData != null ? this.extraData : new JsonParams(null);
    }

    @Override
    public boolean v() {
        return this.destroyed;
    }

    @Override
    public void w() {
        // Calls arriving at t = 1000, 1100 and 1200 ms, with the previous call at 500 ms, fire
        // only at 1000, because every call moves lastScrollTime.
        if (!this.touchHandler.getScrollToBottom()) return;
        long now = SystemClock.uptimeMillis();
        // Throttle scroll-to-bottom notifications
        if (now - this.lastScrollTime > 260L) {
            this.a("scrolltobottom", (Object) null);
        }
        // The time is updated even for suppressed calls, so a steady stream of calls less than 260
        // ms apart fires only once until it pauses.
        this.lastScrollTime = now;
    }

    @Override
    public boolean x() {
        return this.pageStarted;
    }

    @Override
    public WebViewProvider y() {
        // The provider is created on first use and then cached, so every later call returns the
        // same instance.
        if (this.webViewProvider == null) {
            this.webViewProvider = new WebViewProvider(this);
        }
        return this.webViewProvider;
    }

    @Override
    public String z() {
        return this.k();
    }

    private void setDataLoading(boolean v) {
        this.dataLoading = v;
    }

    @Override
    public int d() {
        return this.frameHost.getFlags();
    }

    @Override
    public boolean e() {
        return this.dataLoading;
    }

    @Override
    public boolean j() {
        return DoubleTapGuard.hasCheckedChild(this);
    }

    @Override
    public int l() {
        return this.frameHost.getMode();
    }

    @Override
    public void d(String uri) {
        this.frameName = uri;
    }

    /**
     * Delegates the name lookup to the module loader, which b() must already have created.
     */
    @Override
    public String e(String name) {
        return this.uzModuleLoader.b(name);
    }

    @Override
    public JsonParams f() {
        if (this.v()) return null;
        return this.frameHost.getPageParams();
    }

    private void setBottomThreshold(int dp) {
        this.bottomThreshold = AppEnv.dpToPx(dp);
    }

    @Override
    public void a(PageFrame callback) {
        this.frameCallback = callback;
    }

    @Override
    public boolean i(boolean canGoBack) {
        boolean destroyed = this.v();
        if (destroyed) {
            return false;
        }
        return false;
    }

    @Override
    public boolean a(Event bounce) {
        return this.touchHandler.handleGesture(bounce);
    }

    public void handleUrl(String url) {
        // After destroy() this does nothing. Otherwise the load goes to loadPage with no
        // parameters.
        boolean destroyed = this.v();
        if (destroyed) {
            return;
        }
        this.loadPage(url, null);
    }

    @Override
    public void b(String url) {
        this.currentUrl = url;
    }

    @Override
    public void c(String url) {
        // This check lets a load error that arrives after destroy() be ignored.
        FrameLoadListener host = this.frameHost;
        if (host == null) {
            return;
        }
        host.onLoadError(this, url);
        this.notifyFrame(3, -1, url, null);
    }

    @Override
    public void a(String url, Bitmap favIcon, boolean isReload) {
        // A page start clears both the loading and started flags, resets touch handling and the
        // loader, and then notifies the host. notifyFrame gets id 0 with the URL passed as its
        // last argument.
        this.setDataLoading(false);
        this.setPageStarted(false);
        this.touchHandler.reset();
        this.uzModuleLoader.b();
        this.frameHost.onPageStarted(this, url, favIcon, isReload);
        this.notifyFrame(0, 0, null, url);
    }

    @Override
    public void b(String url, boolean newVisit) {
        // Reported to notifyFrame as id 2 with progress 100.
        this.setDataLoading(true);
        this.frameHost.onPageFinished(this, url, newVisit);
        this.notifyFrame(2, 100, null, url);
    }

    @Override
    public void b(boolean isBacking) {
        this.swipeEnabled = isBacking;
    }

    @Override
    public void b(FrameEvent event) {
        if (this.frameHost == null) return;
        if (event.isInvalid()) return;
        if (frameHost.addEventListener(event)) return;
        this.touchHandler.registerHandler(event);
        if (com.uzmap.pkg.uzcore.i.e(event.name)) {
            // A "viewappear" that fired before anyone listened is replayed to the new listener
            // here.
            if (this.appearPending) {
                this.a("viewappear", (Object) null);
                return;
            }
            return;
        } else if (com.uzmap.pkg.uzcore.i.a(event.name)) {
            return;
        } else if (com.uzmap.pkg.uzcore.i.c(event.name)) {
            // The listener's "threshold" is in dp, and setBottomThreshold stores it as pixels for
            // onOverScrolled.
            int threshold = event.getInt("threshold");
            this.setBottomThreshold(threshold);
            return;
        }
    }

    @Override
    public void c() {
        PageContract parent = (PageContract) this.getParent();
        if (parent != null) {
            parent.onChildCancel();
        }
    }

    @Override
    public boolean c(boolean hasEvent) {
        boolean destroyed = this.v();
        if (destroyed) {
            return false;
        }
        return false;
    }

    @Override
    public void a(String url, int progress, CharSequence title) {
        this.setPageStarted(true);
    }

    @Override
    public Object a(String resource, String suffix, UZModuleContext moduleContext) {
        return this.uzModuleLoader.a(resource, suffix, moduleContext);
    }

    public void notifyFrame(int id, int progress, String url, String streamId) {
        // Ignored after destroy(). Otherwise the host gets the frame's name from k() with the
        // state id and details.
        if (v()) return;
        this.frameHost.onFrameStateChanged(this.k(), id, progress, url, streamId);
    }

    @Override
    public void a(FrameEvent event) {
        // A listener the host removes is not looked for in the EventManager. Otherwise it is
        // removed there by name.
        FrameEventHandler host = this.frameHost;
        if (host == null) return;
        if (host.removeEventListener(event)) return;
        this.touchHandler.removeEvent(event.name);
    }

    @Override
    public boolean a(String id, Object data) {
        // A handled event returns true at once. An unhandled one may set a pending flag so that a
        // later listener can still receive it.
        if (this.touchHandler.fireEvent(id, data)) {
            return true;
        }
        if (com.uzmap.pkg.uzcore.i.e(id)) {
            this.appearPending = true;
        }
        if (com.uzmap.pkg.uzcore.i.a(id)) {
            this.disappearPending = true;
        }
        return false;
    }

    @Override
    public boolean b(int x, int y) {
        if (this.v()) return false;
        super.scrollBy(x, y);
        this.invalidate();
        return true;
    }

    @Override
    public void a(View view, ViewGroup.LayoutParams layoutParams, String fragment, boolean topWindow, boolean isAnimate) {
        if (this.v()) return;
        this.frameHost.addFrameView(view, layoutParams, fragment, topWindow, isAnimate);
    }

    @Override
    public void a(View view) {
        if (this.v()) return;
        this.frameHost.removeFrameView(view);
    }

    @Override
    public void a(boolean v) {
    }

    @Override
    public String a() {
        // Returns "" both after destroy() and when d(String) never set a name, so callers always
        // get a string and never null.
        if (this.v()) return "";
        String frameName = this.frameName;
        return frameName != null ? frameName : "";
    }

    @Override
    public void a(JsonParams params) {
        this.extraData = params;
    }

    @Override
    public boolean a(int x, int y) {
        if (this.v()) return false;
        super.scrollTo(x, y);
        this.invalidate();
        return true;
    }

    @Override
    public boolean a(Runnable runnable, long delay) {
        if (this.isShown()) {
            this.postDelayed(runnable, delay);
        } else {
            if (delay > 0L) {
                MainThread.postToMainDelayed(runnable, delay);
            } else {
                MainThread.postToMain(runnable);
            }
        }
        return true;
    }

    @Override
    public void a(NodeEvent event, boolean isShow) {
        PageContract parent = (PageContract) this.getParent();
        if (parent != null) {
            parent.onNodeEvent(event, isShow);
        }
    }

    protected View findFrameView(String uri) {
        return null;
    }

    @Override
    public void a(ScrollState config) {
        this.viewConfig = config;
    }

    @Override
    public View a(String uri) {
        if (StringUtils.isEmpty(uri)) {
            View parentView = (View) this.getParent();
            if (parentView == null) {
                parentView = this;
            }
            return parentView;
        }
        if (uri.startsWith("#")) {
            // The lookup gets the uri without its leading "#".
            return this.findFrameView(uri.substring(1));
        }
        return this.frameHost.findView(uri);
    }

    @Override
    public void a(String url, JsonWrapper2 options) {
        if (StringUtils.isEmpty(url)) return;
        if (url.startsWith("http")) {
            this.setOverScrollEnabled(true);
        } else {
            this.setOverScrollEnabled(false);
        }
        if (options == null) {
            this.handleUrl(url);
            return;
        }
        // A "Cookie" entry in the options is passed to a(String, boolean) before the load. Then
        // loadUrl hands the same options on to loadPage.
        String cookies = options.get("Cookie");
        if (cookies != null) {
            this.a(cookies, false);
        }
        this.loadUrl(url, (Map<String, String>) options);
    }

    @Override
    public void a(String baseUrl, String html, String contentDisposition) {
        if (StringUtils.isEmpty(html)) return;
        if (!StringUtils.isEmpty(baseUrl)) {
            this.loadBaseHtml(baseUrl, html, null);
            return;
        }
        this.loadData(html, HTML_MIME_TYPE, "UTF-8");
    }

    @Override
    public int a(int gravity) {
        View targetView;
        View parentView = (View) this.getParent();
        targetView = parentView;
        if (parentView == null) {
            targetView = this;
        }
        switch (gravity) {
            case 48: {
                return targetView.getTop();
            }
            case 80: {
                return targetView.getBottom();
            }
            case 3: {
                return targetView.getLeft();
            }
            case 5: {
                return targetView.getRight();
            }
        }
        return 0;
    }

    @Override
    public void a(String script, ValueCallback callback) {
        this.evaluateScript(script, callback);
    }

    @Override
    public void E() {
    }

    @Override
    public void a(String fragment, boolean jsCallback) {
    }

    /**
     * Shows or hides the page.
     */
    @Override
    public void b(int visibility) {
        // The same visibility value also goes to the setDisplayMode hook.
        this.setVisibility(visibility);
        this.setDisplayMode(visibility);
    }

    public final void loadBaseHtml(String baseUrl, String dataUrl, String mimeType) {
        this.loadData(baseUrl, dataUrl, mimeType);
    }

    // The operations a web engine of a subclass runs the page with.

    public void attachFrame(WindowCallback window, String name) {
    }

    public void loadPage(String url, JsonWrapper2 params) {
    }

    public void evaluateScript(String script, ValueCallback callback) {
    }

    public void onResume() {
    }

    public void onFinish() {
    }

    public void setDisplayMode(int mode) {
    }

    public boolean canHandleBack() {
        return false;
    }

    public String getPageTitle() {
        return null;
    }

    public void onFrameRemoved(String frameName) {
    }

    /**
     * Only sets currentUrl through b(String). Nothing is loaded.
     */
    public void setBaseUrl(String url) {
        this.b(url);
    }

    @Override
    public void resume() {
        this.onResume();
    }

    @Override
    public String makeRealPath(String path) {
        // A null or empty path is returned unchanged. Otherwise it is resolved against the current
        // URL and the widget info.
        if (StringUtils.isEmpty(path)) {
            return path;
        }
        return com.evdavex.stable.webclient.WebViewHost.realPathOf(this.currentUrl, path, this.getWidgetInfo());
    }

    /**
     * Results of the page's calls go back to the page's script callback.
     */
    @Override
    public void onResult(UZModuleContext call, String ret, String err, boolean isString, boolean finished) {
        // Results without a callback id, or that arrive after destroy(), are dropped.
        String id = call.optString(com.evdavex.stable.webclient.WebViewHost.CALLBACK_KEY);
        if (StringUtils.isEmpty(id) || this.v()) {
            return;
        }
        // A null ret becomes JS null, and a string ret is JSON-quoted. For id "cb1", ret "ok" and
        // isString true, the script is api._onResult("cb1","ok",null,true); err is inserted as raw
        // script text, or null when absent.
        String value = ret == null ? "null" : isString ? org.json.JSONObject.quote(ret) : ret;
        this.evaluateScript("api._onResult(" + org.json.JSONObject.quote(id) + "," + value + ","
                + (err == null ? "null" : err) + "," + finished + ");", null);
    }

    public void setOverScrollEnabled(boolean enable) {
    }

    @Override
    public boolean canGoBack() {
        return this.canHandleBack();
    }

    @Override
    public boolean canGoBackOrForward(int index) {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public void clearCache(boolean all) {
    }

    @Override
    public void clearHistory() {
    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    @Override
    public Bitmap getFavicon() {
        return null;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public String getTitle() {
        return this.getPageTitle();
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public History o() {
        return null;
    }

    @Override
    public void d(boolean jsCallback) {
    }

    @Override
    public void e(boolean appendHistory) {
    }

    @Override
    public void f(boolean appendHistory) {
    }

    @Override
    public void g() {
    }

    @Override
    public void g(String cookies) {
    }

    @Override
    public void g(boolean setEncoding) {
    }

    @Override
    public void goBack() {
    }

    @Override
    public void goBackOrForward(int index) {
    }

    @Override
    public void goForward() {
    }

    @Override
    public void h(boolean setEncoding) {
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String dataUrl, String mimeType, String encoding, String historyUrl) {
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // Header maps that are not a JsonWrapper2 reach loadPage as null parameters.
        this.loadPage(url, headers instanceof JsonWrapper2 ? (JsonWrapper2) headers : null);
    }

    @Override
    public void p() {
        this.onFinish();
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return false;
    }

    @Override
    public boolean pageUp(boolean top) {
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void pauseTimers() {
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public PerformanceTracker r() {
        return null;
    }

    @Override
    public void reload() {
    }

    @Override
    public void resumeTimers() {
    }

    @Override
    public void stopLoading() {
    }
}
