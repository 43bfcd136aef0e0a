package com.evdavex.stable.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.webpage.PageFrame;
import com.uzmap.pkg.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void aCallFromThePagesScriptThreadIsAnsweredInThatPage() throws Exception {
        App app = App.start();
        App.call(app.page(), "openFrame", "{\"name\":\"frame\",\"url\":\"pages/frame.html\"}", "");
        WebViewHost frame = (WebViewHost) ((PageFrame) app.window().findView("frame")).getWebView();
        String[] value = new String[1];
        Thread script = new Thread(() -> {
            value[0] = App.call(frame, "call", "{\"apiMethodName\":\"getSystemInfoSync\"}", "");
            App.call(frame, "call", "{\"apiMethodName\":\"getSystemInfo\"}", "info");
        });
        script.start();
        assertTrue(App.await(() -> App.evaluated(frame).startsWith("api._onResult(\"info\",")));
        assertTrue(new JSONObject(value[0]).has("model"));
        String js = App.evaluated(frame);
        JSONArray answer = new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]");
        assertEquals(new JSONObject(value[0]).getString("model"), answer.getJSONObject(1).getString("model"));
        assertEquals("", App.evaluated(app.page()));
    }

    @Test
    public void aRemotePageInAFrameCannotCallTheEngine() throws Exception {
        App app = App.start();
        App.call(app.page(), "openFrame", "{\"name\":\"site\",\"url\":\"https://example.org/\"}", "");
        WebViewHost site = (WebViewHost) ((PageFrame) app.window().findView("site")).getWebView();
        App.loaded(site);
        assertNull(App.call(site, "call", "{\"apiMethodName\":\"getSystemInfoSync\"}", ""));
        App.call(site, "nope", "{}", "a");
        assertFalse(App.evaluated(site).startsWith("api._onResult("));
    }

    @Test
    public void anEventSentByOnePageReachesTheListenersOfTheOthers() throws Exception {
        App app = App.start();
        WebViewHost root = app.page();
        App.call(root, "addEventListener", "{\"name\":\"hello\"}", "hello");
        App.call(root, "openWin", "{\"name\":\"second\",\"url\":\"pages/second.html\"}", "");
        App.call(app.page(), "sendEvent", "{\"name\":\"hello\",\"extra\":{\"from\":\"second\"}}", "");
        assertEquals("api._onResult(\"hello\",{\"from\":\"second\"},null,false);", App.evaluated(root));
    }

    @Test
    public void aCallOfNoNativeMethodIsAnsweredWithAnError() throws Exception {
        App app = App.start();
        App.call(app.page(), "nope", "{}", "a");
        assertEquals("api._onResult(\"a\",null,{\"msg\":\"api.nope is not supported\"},true);", App.evaluated(app.page()));
        WebViewHost.JsBridge bridge = (WebViewHost.JsBridge) org.robolectric.Shadows.shadowOf(app.page())
                .getJavascriptInterface(WebViewHost.BRIDGE_NAME);
        bridge.call("camera", "open", "{}", "m");
        assertEquals("api._onResult(\"m\",null,{\"msg\":\"module camera not found\"},true);", App.evaluated(app.page()));
    }
}
