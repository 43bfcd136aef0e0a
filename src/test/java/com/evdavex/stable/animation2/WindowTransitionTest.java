package com.evdavex.stable.animation2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.animation.TranslateAnimation;

import com.evdavex.stable.module2.EnginePage;
import com.uzmap.pkg.App;
import com.uzmap.pkg.uzcore.b;
import com.uzmap.pkg.uzcore.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowTransitionTest {

    @Test
    public void windowsSlideInAndOut() throws Exception {
        EnginePage engine = EnginePage.start();
        b core = engine.activity.getCore();
        c root = core.getTopWindow();
        App.call(engine.page(), "openWin",
                "{\"name\":\"second\",\"url\":\"pages/second.html\",\"animation\":{\"type\":0,\"subType\":0}}", "");
        c second = core.getTopWindow();
        assertTrue(second.getAnimation() instanceof TranslateAnimation);
        assertTrue(root.getAnimation() instanceof TranslateAnimation);
        EnginePage.idle(1000);

        App.call(engine.page(), "closeWin", "{}", "");
        assertSame(root, core.getTopWindow());
        // the closing window stays on the screen until its part of the transition ends
        assertNotNull(second.getAnimation());
        assertSame(root.getParent(), second.getParent());
        EnginePage.idle(1000);
        assertNull(second.getParent());
        assertTrue(second.getPage().isDestroyed());

        App.call(engine.page(), "openWin",
                "{\"name\":\"third\",\"url\":\"pages/second.html\",\"animation\":{\"type\":\"none\"}}", "");
        assertNull(core.getTopWindow().getAnimation());
    }
}
