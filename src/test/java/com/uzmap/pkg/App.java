package com.uzmap.pkg;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdavex.stable.Frames;
import com.evdavex.stable.webclient.WebViewHost;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.b;
import com.uzmap.pkg.uzcore.c;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The program as its tests meet it: the launcher activity started with its start page open, its
 * windows, and the bridge object the engine adds to each page, called the way a page's script
 * calls it (api.xxx(args, callback) is uzBridge.call("api", "xxx", argsJson, callbackId)).
 */
public final class App {
    public final ActivityController<EntranceActivity> controller;
    public final EntranceActivity activity;

    private App(ActivityController<EntranceActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    public static App start() throws Exception {
        return start(null);
    }

    /** Starts the launcher and waits for its start page (the config is read on its own thread). */
    public static App start(Intent intent) throws Exception {
        final App app = new App(Robolectric.buildActivity(EntranceActivity.class, intent).setup());
        await(() -> app.core().getTopWindow() != null);
        return app;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the action, then lets the display run for a while: see {@link Frames}. */
    public void frames(long ms, Runnable action) {
        Frames.run(activity, ms, action);
    }

    public b core() {
        return activity.getCore();
    }

    public c window() {
        return core().getTopWindow();
    }

    /** The page of the top window. */
    public WebViewHost page() {
        return (WebViewHost) window().getPage();
    }

    /** A call of the page's script: api.method(args, callback) with the callback's id. */
    public static String call(WebView page, String method, String args, String callbackId) {
        WebViewHost.JsBridge bridge = (WebViewHost.JsBridge) Shadows.shadowOf(page)
                .getJavascriptInterface(UZWebView.BRIDGE_NAME);
        return bridge.call("api", method, args, callbackId);
    }

    /** The last script the engine evaluated in the page ("" before any). */
    public static String evaluated(WebView page) {
        String js = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        return js != null ? js : "";
    }

    /** Waits for the engine to evaluate the script in the page; true when it did. */
    public static boolean awaitEvaluated(WebView page, String js) throws Exception {
        return await(() -> js.equals(evaluated(page)));
    }

    /** The page's load ends, as the WebView tells its client. */
    public static void loaded(WebView page) {
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }

    /** A click on the view, as the user makes it (its listener may run on the next message). */
    public static void click(View view) {
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap of a finger on the view. */
    public static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under the root showing the text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the type under the root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        java.util.List<T> views = all(root, type);
        return views.isEmpty() ? null : views.get(0);
    }

    /** The views of the type under the root, in drawing order. */
    public static <T extends View> java.util.List<T> all(View root, Class<T> type) {
        java.util.List<T> views = new java.util.ArrayList<T>();
        if (type.isInstance(root)) {
            views.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return views;
    }
}
