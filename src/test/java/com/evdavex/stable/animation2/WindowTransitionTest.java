package com.evdavex.stable.animation2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.animation.TranslateAnimation;

import com.evdavex.stable.module2.EnginePage;
import com.evdavex.stable.webclient.WebViewHost;
import com.uzmap.pkg.uzcore.b;
import com.uzmap.pkg.uzcore.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WindowTransitionTest {

    private static void api(EnginePage engine, String method, String args) {
        ((WebViewHost.JsBridge) Shadows.shadowOf(engine.page()).getJavascriptInterface(WebViewHost.BRIDGE_NAME))
                .call("api", method, args, "");
    }

    @Test
    public void windowsSlideInAndOut() throws Exception {
        EnginePage engine = EnginePage.start();
        b core = engine.activity.getCore();
        c root = core.getTopWindow();
        api(engine, "openWin", "{\"name\":\"second\",\"url\":\"pages/second.html\",\"animation\":{\"type\":0,\"subType\":0}}");
        c second = core.getTopWindow();
        assertTrue(second.getAnimation() instanceof TranslateAnimation);
        assertTrue(root.getAnimation() instanceof TranslateAnimation);
        EnginePage.idle(1000);

        api(engine, "closeWin", "{}");
        assertSame(root, core.getTopWindow());
        // the closing window stays on the screen until its part of the transition ends
        assertNotNull(second.getAnimation());
        assertSame(root.getParent(), second.getParent());
        EnginePage.idle(1000);
        assertNull(second.getParent());
        assertTrue(second.getPage().isDestroyed());

        api(engine, "openWin", "{\"name\":\"third\",\"url\":\"pages/second.html\",\"animation\":{\"type\":\"none\"}}");
        assertNull(core.getTopWindow().getAnimation());
    }
}
