package com.evdavex.stable.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evdavex.stable.webclient.WebViewHost;
import com.uzmap.pkg.App;
import com.uzmap.pkg.EntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {

    private static void battery(String action, int level) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .putExtra("level", level).putExtra("scale", 100));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryEventsGoToTheListeningPageUntilNoneListens() throws Exception {
        App app = App.start();
        WebViewHost page = app.page();
        App.call(page, "addEventListener", "{\"name\":\"batterystatus\"}", "status");
        App.call(page, "addEventListener", "{\"name\":\"batterylow\"}", "low");
        battery(Intent.ACTION_BATTERY_CHANGED, 55);
        assertEquals("api._onResult(\"status\",{\"level\":55,\"isPlugged\":false},null,false);", App.evaluated(page));

        // the two events share one monitor: it stays while one of them is listened for
        App.call(page, "removeEventListener", "{\"name\":\"batterystatus\"}", "");
        battery(Intent.ACTION_BATTERY_LOW, 10);
        assertEquals("api._onResult(\"low\",{\"level\":10,\"isPlugged\":false},null,false);", App.evaluated(page));
        App.call(page, "removeEventListener", "{\"name\":\"batterylow\"}", "");
        battery(Intent.ACTION_BATTERY_LOW, 5);
        assertEquals("api._onResult(\"low\",{\"level\":10,\"isPlugged\":false},null,false);", App.evaluated(page));
    }

    private static void network(android.net.NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static WebViewHost openFrame(App app) {
        App.call(app.page(), "openFrame", "{\"name\":\"frame\",\"url\":\"./pages/frame.html\"}", "");
        return (WebViewHost) ((PageFrame) app.window().findView("frame")).getWebView();
    }

    @Test
    public void theNetworkIsWatchedWhileAnyPageListens() throws Exception {
        App app = App.start();
        App.call(app.page(), "addEventListener", "{\"name\":\"online\"}", "online");
        App.call(app.page(), "addEventListener", "{\"name\":\"offline\"}", "offline");
        openFrame(app);
        network(null);
        assertEquals("api._onResult(\"offline\",{\"connectionType\":\"none\"},null,false);", App.evaluated(app.page()));

        // a frame that never listened closes
        App.call(app.page(), "closeFrame", "{\"name\":\"frame\"}", "");
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        assertEquals("api._onResult(\"online\",{\"connectionType\":\"wifi\"},null,false);", App.evaluated(app.page()));
    }

    @Test
    public void theAppIdleWatchStaysWhileAnotherPageListens() throws Exception {
        App app = App.start();
        App.call(app.page(), "addEventListener", "{\"name\":\"appidle\",\"extra\":{\"timeout\":1}}", "idle");
        WebViewHost frame = openFrame(app);
        App.call(frame, "addEventListener", "{\"name\":\"appidle\",\"extra\":{\"timeout\":1}}", "frame");
        App.call(frame, "removeEventListener", "{\"name\":\"appidle\"}", "");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("api._onResult(\"idle\",{},null,false);", App.evaluated(app.page()));
    }

    @Test
    public void aTapOnThePageGoesToItsListener() throws Exception {
        App app = App.start();
        App.call(app.page(), "addEventListener", "{\"name\":\"tap\"}", "tap");
        App.tap(app.page());
        assertTrue(App.evaluated(app.page()).startsWith("api._onResult(\"tap\","));
    }

    @Test
    public void anIntentForTheRunningAppWaitsForAPageToListen() throws Exception {
        App app = App.start();
        app.controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), EntranceActivity.class)
                .putExtra("item", "42"));
        App.call(app.page(), "addEventListener", "{\"name\":\"appintent\"}", "intent");
        String js = App.evaluated(app.page());
        assertTrue(js, js.startsWith("api._onResult(\"intent\",") && js.contains("42"));
    }
}
