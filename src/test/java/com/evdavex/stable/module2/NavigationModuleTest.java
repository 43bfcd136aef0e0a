package com.evdavex.stable.module2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.App;
import com.uzmap.pkg.uzcore.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NavigationModuleTest {

    @Test
    public void pagesMoveThroughTheWindowStack() throws Exception {
        EnginePage engine = EnginePage.start();
        b core = engine.activity.getCore();

        engine.call("navigateTo", "{\"name\":\"second\",\"url\":\"pages/second.html\"}");
        assertEquals("second", core.getTopWindow().g());
        assertTrue(Shadows.shadowOf(engine.page()).getLastLoadedUrl().endsWith("/widget/pages/second.html"));
        engine.call("navigateBack", "{}");
        assertEquals(b.ROOT, core.getTopWindow().g());

        engine.call("redirectTo", "{\"name\":\"second\",\"url\":\"pages/second.html\"}");
        EnginePage.idle(500);
        assertEquals("second", core.getTopWindow().g());
        assertNull(core.findWindow(b.ROOT));

        engine.call("reLaunch", "{\"url\":\"page0.html\"}");
        EnginePage.idle(100);
        assertEquals(b.ROOT, core.getTopWindow().g());
        assertNull(core.findWindow("second"));
        assertTrue(Shadows.shadowOf(engine.page()).getLastLoadedUrl().endsWith("/widget/pages/page0.html"));
    }

    @Test
    public void switchTabSelectsTheTabOfTheUrl() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("navigateTo", "{\"name\":\"tabs\",\"url\":\"pages/page0.html\",\"tabBar\":{"
                + "\"list\":[{\"text\":\"One\"},{\"text\":\"Two\"}],"
                + "\"frames\":[{\"name\":\"one\",\"url\":\"pages/page0.html\"},{\"name\":\"two\",\"url\":\"pages/page1.html\"}]}}");
        App.call(engine.page(), "addEventListener", "{\"name\":\"tabitembtn\"}", "tab");
        engine.call("switchTab", "{\"url\":\"pages/page1.html\"}");
        String js = App.evaluated(engine.page());
        assertTrue(js, js.startsWith("api._onResult(\"tab\",{\"index\":1}"));
    }
}
