package com.evdavex.stable.module2;

import android.os.Looper;

import com.evdavex.stable.webclient.WebViewHost;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The engine as the tests meet it: the launcher activity started, the page of its top window, and
 * the bridge object the engine adds to that page, called the way the page's script calls it
 * (api.call({apiMethodName, ...}, callback)).
 */
public final class EnginePage {
    public final ActivityController<EntranceActivity> controller;
    public final EntranceActivity activity;
    private int calls;

    private EnginePage(ActivityController<EntranceActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    public static EnginePage start() {
        EnginePage engine = new EnginePage(Robolectric.buildActivity(EntranceActivity.class).setup());
        idle(500);
        return engine;
    }

    /** Lets the main looper run for a while (the engine's posted work and timers). */
    public static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public WebViewHost page() {
        return (WebViewHost) activity.getCore().getTopWindow().getPage();
    }

    /**
     * Calls the API by name with the page's arguments (a JSON object's text) and a callback;
     * returns what the bridge returns to the script (the value of a ...Sync API, as script text).
     */
    public String call(String api, String args) throws Exception {
        String json = new org.json.JSONObject(args).put("apiMethodName", api).toString();
        WebViewHost.JsBridge bridge = (WebViewHost.JsBridge) Shadows.shadowOf(page())
                .getJavascriptInterface(UZWebView.BRIDGE_NAME);
        return bridge.call("api", "call", json, "cb" + (++calls));
    }

    /**
     * The answer the engine evaluated into the page for the last call: [callbackId, ret, err,
     * finished], waiting up to the given time for it (results may come from other threads).
     */
    public JSONArray answer(long waitMs) throws Exception {
        String head = "api._onResult(\"cb" + calls + "\",";
        long end = System.currentTimeMillis() + waitMs;
        do {
            idle(10);
            String js = Shadows.shadowOf(page()).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(head)) {
                return new JSONArray("[" + js.substring("api._onResult(".length(), js.lastIndexOf(')')) + "]");
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public JSONArray answer() throws Exception {
        return answer(2000);
    }
}
