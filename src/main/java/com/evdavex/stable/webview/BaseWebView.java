/*
 * Abstract WebView that guards most platform calls with a destroyed flag and routes keys,
 * downloads, long presses and focus changes to abstract hooks for subclasses. After markDestroyed
 * the guarded load, navigation, timer, cache and over-scroll calls become no-ops, and most also
 * swallow platform exceptions. pause and resume use a paused flag, so repeated calls reach onPause
 * or onResume once per change. Key handling splits on AppEnv.debuggable: one branch passes keys to
 * the focused child or handleKeyEvent, the other pairs down and up events through keyDownPending
 * before handleKeyCode.
 */
package com.evdavex.stable.webview;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.color.ThemeColors;
import com.uzmap.pkg.uzcore.KeyDispatch;
import com.uzmap.pkg.uzcore.KeyDispatch.NavigationAction;

import java.util.Map;

public abstract class BaseWebView extends WebView {

    /**
     * Lollipop and later carry the charset in the MIME type itself; loadHtml also passes UTF-8 as
     * the encoding on every level.
     */
    public static final String HTML_MIME_TYPE =
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? "text/html; charset=UTF-8" : "text/html";

    /**
     * Set only by markDestroyed and never cleared, so a destroyed view stays inert to the guarded
     * calls.
     */
    private boolean destroyed = false;
    /**
     * Starts false, so resume before the first pause does nothing.
     */
    private boolean paused = false;
    /**
     * Read by the long-click listener; false by default, so long presses are consumed.
     */
    private boolean backInterceptEnabled = false;
    /**
     * Set when a down event is swallowed and cleared on the next up event, so handleKeyCode runs
     * only for a key whose down was also seen here.
     */
    private boolean keyDownPending = false;
    /**
     * Uptime at construction, which does not count deep sleep, used by getElapsedSeconds.
     */
    private long startTime = SystemClock.uptimeMillis();
    /**
     * Created lazily on the first input connection below Lollipop and then reused.
     */
    private InputConnectionProxy inputConnectionProxy;

    public BaseWebView(Context context, boolean hasLayer) {
        super(context);
        initView(context, hasLayer);
    }

    private final void initView(Context context, boolean hasLayer) {

        setVerticalScrollbarOverlay(true);
        setHorizontalScrollbarOverlay(true);
        setOverScrollMode(OVER_SCROLL_NEVER);

        setBackgroundColor(ThemeColors.backgroundColor);
        configureLayer(hasLayer);

        // Downloads are handed to the subclass through handleDownload, whose boolean result is
        // returned to DownloadHandler.
        setDownloadListener(DownloadHandler.create(context, new DownloadHandler.DownloadCallback() {
            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                return handleDownload(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        }));

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                handleNavigationAction(NavigationAction.LONG_PRESS);
                // Returning true while back intercept is off consumes the long press, so the
                // WebView's own long-press handling does not run; when it is on, false lets it
                // run.
                return !BaseWebView.this.isBackInterceptEnabled();
            }
        });
    }

    private void configureLayer(boolean hasLayer) {

        // The focus listener is attached only in debuggable builds; otherwise handleFocusChange is
        // never called from here.
        if (AppEnv.debuggable) {
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    BaseWebView.this.handleFocusChange(v, hasFocus);
                }
            });
        }

        // Software layers are forced only on API 22 and below and only when hasLayer is set; newer
        // levels keep the default layer type.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if(hasLayer) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public boolean isBackInterceptEnabled() {
        return this.backInterceptEnabled;
    }

    protected int getElapsedSeconds() {
        // Integer division truncates: 2999 ms since construction gives 2 seconds.
        return (int) ((SystemClock.uptimeMillis() - startTime) / 1000L);
    }

    public final void markDestroyed() {
        this.destroyed = true;
    }

    public final void loadHtml(final String baseUrl, final String data, final String historyUrl) {
        // historyUrl becomes the history entry; calls after markDestroyed, and exceptions from the
        // platform, are dropped silently.
        if (!isDestroyed()) {
            try {
                super.loadDataWithBaseURL(baseUrl, data, HTML_MIME_TYPE, "UTF-8", historyUrl);
            } catch (Exception e) {}
        }
    }

    @Override
    public final void clearCache(final boolean includeDiskFiles) {
        if (!isDestroyed()) {
            try {
                super.clearCache(includeDiskFiles);
            } catch (Exception e) {}
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        int code = event.getKeyCode();
        if (!AppEnv.debuggable) {
            // In non-debuggable builds a focused child gets the event first, and its result is
            // returned as is.
            View view = getFocusedChild();
            if (view != null) {
                return view.dispatchKeyEvent(event);
            } else if (action == KeyEvent.ACTION_DOWN
                    || action == KeyEvent.ACTION_UP) {
                // System keys skip handleKeyEvent and go to the default dispatch.
                if (!KeyDispatch.isSystemKey(code)) {
                    if (handleKeyEvent(event)) {
                        return true;
                    }
                }
            }
        } else {
            // In debuggable builds back and menu go to the default onKeyDown; every other down
            // event is swallowed and only marked pending.
            if (action == KeyEvent.ACTION_DOWN) {
                if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_MENU) {
                    return super.onKeyDown(code, event);
                }
                keyDownPending = true;
                return true;
            } else if (action == KeyEvent.ACTION_UP) {
                if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_MENU) {
                    return super.onKeyDown(code, event);
                }
                boolean ret = false;
                if (keyDownPending) {
                    // Enter is mapped to D-pad center before handleKeyCode, so both act as a
                    // select key; an up event without a pending down skips handleKeyCode.
                    if (code == KeyEvent.KEYCODE_ENTER) code = KeyEvent.KEYCODE_DPAD_CENTER;
                    ret = handleKeyCode(code);
                }
                keyDownPending = false;
                if (ret) {
                    return true;
                } else {
                    // Unhandled keys still reach onKeyDown, with Enter already remapped.
                    return super.onKeyDown(code, event);
                }
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    protected abstract boolean handleKeyEvent(KeyEvent event);
    protected abstract boolean handleKeyCode(int keyCode);

    /**
     * Returns one edge of the parent's bounds in its own parent's coordinates, or of this view
     * when detached. Only the exact values TOP, LEFT, BOTTOM and RIGHT match; a combined gravity
     * such as TOP|LEFT, or CENTER, gives 0.
     */
    public final int getEdgeOffset(int edge) {
        View parent = (View) this.getParent();
        if(parent == null) parent = this;
        int offset;
        if (edge == Gravity.TOP) {
            offset = parent.getTop();
        } else if (edge == Gravity.LEFT) {
            offset = parent.getLeft();
        } else if (edge == Gravity.BOTTOM) {
            offset = parent.getBottom();
        } else if (edge == Gravity.RIGHT) {
            offset = parent.getRight();
        } else {
            offset = 0;
        }
        return offset;
    }

    public void resume() {
        // The paused check makes repeated calls harmless; a destroyed view is never resumed.
        if (this.paused && !this.isDestroyed()) {
            this.paused = false;
            super.onResume();
        }
    }

    public void pause() {
        // The paused check makes repeated calls harmless; a destroyed view is never paused.
        if (!this.paused && !this.isDestroyed()) {
            this.paused = true;
            super.onPause();
        }
    }

    @Override
    public final void pauseTimers() {
        if (!this.isDestroyed()) {
            try {
                super.pauseTimers();
            } catch (Exception e) {

            }

        }
    }

    @Override
    public final void resumeTimers() {
        if (!this.isDestroyed()) {
            try {
                super.resumeTimers();
            } catch (Exception e) {

            }

        }
    }

    @Override
    public final void stopLoading() {
        if (!this.isDestroyed()) {
            super.stopLoading();
        }
    }

    @Override
    public final void setOverScrollMode(int mode) {
        if (!this.isDestroyed()) {
            try {
                super.setOverScrollMode(mode);
            } catch (Exception e) {

            }

        }
    }

    @Override
    public String getOriginalUrl() {
        // Never returns null: a missing original URL becomes the empty string, so callers need no
        // null check.
        String orig = super.getOriginalUrl();
        if(orig != null){
            return orig;
        }else{
            return "";
        }
    }

    public final boolean isDestroyed() {
        return this.destroyed;
    }

    @Override
    public final void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (!this.isDestroyed()) {
            try {
                super.loadUrl(url, additionalHttpHeaders);
            } catch (Exception e) {

            }

        }
    }

    @Override
    public final void loadUrl(String url) {
        if (!this.isDestroyed()) {
            try {
                super.loadUrl(url);
            } catch (Exception e) {

            }

        }
    }

    @Override
    public final void goBack() {
        if (!this.isDestroyed()) {
            super.goBack();
        }
    }

    @Override
    public final void goForward() {
        if (!this.isDestroyed()) {
            super.goForward();
        }
    }

    /**
     * Both overloads have empty bodies, so no archive is written and the callback of the second is
     * never invoked.
     */
    @Override
    public final void saveWebArchive(String filename) {}

    @Override
    public final void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
    }

    public void setBackInterceptEnabled(boolean backEnabled) {
        this.backInterceptEnabled = backEnabled;
    }

    public final void loadDataUtf8(String data, String mimeType) {
        if (!this.isDestroyed()) {
            try {
                super.loadData(data, mimeType, "UTF-8");
            } catch (Exception e) {

            }

        }
    }

    protected abstract boolean handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    protected abstract void handleFocusChange(View v, boolean hasFocus);

    protected abstract boolean handleNavigationAction(NavigationAction action);

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        // From Lollipop the platform connection is returned directly; below it one
        // InputConnectionProxy is kept and retargeted at each new connection, so the same wrapper
        // object is returned every time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onCreateInputConnection(outAttrs);
        } else {
            InputConnection connection = super.onCreateInputConnection(outAttrs);
            if (inputConnectionProxy == null) {
                inputConnectionProxy = new InputConnectionProxy(connection);
            } else {
                inputConnectionProxy.setTarget(connection);
            }
            return inputConnectionProxy;
        }
    }

    /**
     * Asks the parent {@code View} not to intercept touch events, or allows it again.
     *
     * @param disallowIntercept True to keep the parent from intercepting touch events.
     *                          False to allow intercepts.
     */
    protected final void requestParentTouchIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent == null) {
            return;
        }
        parent.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Runs the script on the main thread; the callback receives the result.
     *
     * @param script          javascript to run.
     * @param valueCallback   call back
     */
    public void evaluateScript(String script, ValueCallback valueCallback) {
        // Without a context the script is dropped and the callback is never called.
        if (getContext() == null) {
            return;
        }
        JavascriptRunner javascriptRunner = new JavascriptRunner(script, this);
        javascriptRunner.setCallback(valueCallback);
        MainThread.runOnMainThread(javascriptRunner);
    }

    // Keeps the parent from intercepting touches while the page receives them.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        requestParentTouchIntercept(true);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Once the page can scroll no further on an axis, the parent may intercept again and take
        // over the gesture.
        if (clampedX || clampedY) {
            requestParentTouchIntercept(false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only logs; super is not called, so no saved WebView state is restored here.
        if (Logger.debugMode) {
            Logger.logMessage("Webview onRestoreInstanceState: " + state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        if (Logger.debugMode) {
            Logger.logMessage("Webview onSaveInstanceState.");
        }
        // The state built by super is discarded and null returned, so nothing from this view is
        // kept in the saved hierarchy.
        super.onSaveInstanceState();
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside debuggable builds keys go straight to the default WebView handling.
        if (!AppEnv.debuggable){
            return super.onKeyDown(keyCode, event);
        }
        // && binds before ||, so the default handling runs for menu, or for back when
        // handleNavigationAction(BACK) returns false. A handled back, like any other key, is
        // swallowed and marked pending for onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK && !handleNavigationAction(NavigationAction.BACK)
                || keyCode == KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }
        keyDownPending = true;
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!AppEnv.debuggable){
            return super.onKeyUp(keyCode, event);
        }
        // Back is offered to handleNavigationAction again here, so a back press reaches it on both
        // the down and the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK && !handleNavigationAction(NavigationAction.BACK)
                || keyCode == KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }
        boolean ret = false;
        // handleKeyCode runs only when the matching down was swallowed by onKeyDown; unhandled
        // keys fall back to the default onKeyUp.
        if (keyDownPending) {
            ret = handleKeyCode(keyCode);
        }
        keyDownPending = false;
        if (ret) {
            return true;
        } else {
            return super.onKeyUp(keyCode,event);
        }
    }
}
