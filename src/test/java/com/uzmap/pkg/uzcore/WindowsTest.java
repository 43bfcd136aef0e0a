package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.webclient.WebViewHost;
import com.uzmap.pkg.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest {

    @Test
    public void aPageOpensAWindowAndTheBackKeyClosesItThenLeavesTheApp() throws Exception {
        App app = App.start();
        c root = app.window();
        App.call(app.page(), "openWin",
                "{\"name\":\"second\",\"url\":\"./pages/second.html\",\"pageParam\":{\"from\":\"index\"}}", "");
        WebViewHost page = app.page();
        assertEquals("second", app.window().g());
        assertSame(root, app.core().findWindow(b.ROOT));
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/widget/pages/second.html"));
        App.loaded(page);
        String js = App.evaluated(page);
        assertTrue(js, js.contains("api.winName=\"second\";") && js.contains("api.pageParam={\"from\":\"index\"};"));

        app.activity.onBackPressed();
        assertSame(root, app.window());
        assertNull(app.core().findWindow("second"));
        assertTrue(App.await(page::v));
        assertFalse(app.activity.isFinishing());
        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void aPageListeningForTheBackKeyGetsItAndItsWindowStays() throws Exception {
        App app = App.start();
        App.call(app.page(), "openWin", "{\"name\":\"second\",\"url\":\"pages/second.html\"}", "");
        App.call(app.page(), "addEventListener", "{\"name\":\"keyback\"}", "back");
        app.activity.onBackPressed();
        assertEquals("second", app.window().g());
        assertTrue(App.evaluated(app.page()).startsWith("api._onResult(\"back\","));
    }

    @Test
    public void windowsAreNamedAndOpenOnceEach() throws Exception {
        App app = App.start();
        App.call(app.page(), "openWin", "{\"url\":\"pages/second.html\"}", "w");
        assertEquals("api._onResult(\"w\",null,{\"msg\":\"name is empty\"},true);", App.evaluated(app.page()));

        App.call(app.page(), "openWin", "{\"name\":\"second\",\"url\":\"pages/second.html\"}", "");
        c second = app.window();
        App.call(app.page(), "openWin", "{\"name\":\"third\",\"url\":\"pages/page0.html\"}", "");
        App.call(app.page(), "openWin", "{\"name\":\"second\",\"url\":\"pages/second.html\"}", "");
        assertSame(second, app.window());
        App.call(app.page(), "closeToWin", "{\"name\":\"third\"}", "");
        assertEquals("third", app.window().g());
        assertNull(app.core().findWindow("second"));
    }
}
