package com.evdavex.stable.module2;

import android.os.Looper;

import com.evdavex.stable.webclient.WebViewHost;
import com.uzmap.pkg.App;
import com.uzmap.pkg.EntranceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The page APIs as a page calls them: api.call({apiMethodName, ...}, callback) on the bridge
 * object of the top window's page of the started engine (com.uzmap.pkg.App), and the answers the
 * engine evaluates back into the page.
 */
public final class EnginePage {
    public final ActivityController<EntranceActivity> controller;
    public final EntranceActivity activity;
    private int calls;

    private EnginePage(App app) {
        this.controller = app.controller;
        this.activity = app.activity;
    }

    public static EnginePage start() throws Exception {
        return new EnginePage(App.start());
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
        return App.call(page(), "call", new JSONObject(args).put("apiMethodName", api).toString(), "cb" + (++calls));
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
            String js = App.evaluated(page());
            if (js.startsWith(head)) {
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
