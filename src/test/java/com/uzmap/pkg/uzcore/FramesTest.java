package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.evdavex.stable.frame.PageGroupView;
import com.evdavex.stable.webclient.WebViewHost;
import com.evdavex.stable.webpage.PageFrame;
import com.uzmap.pkg.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void aPageOpensAFrameAtItsRectangleWhichClosesItself() throws Exception {
        App app = App.start();
        App.call(app.page(), "openFrame", "{\"name\":\"frame\",\"url\":\"./pages/frame.html\","
                + "\"rect\":{\"x\":10,\"y\":240,\"w\":\"auto\",\"h\":160}}", "");
        View frame = app.window().findView("frame");
        RelativeLayout.LayoutParams rect = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        // page units times the density (2); "auto" fills
        assertEquals(20, rect.leftMargin);
        assertEquals(480, rect.topMargin);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, rect.width);
        assertEquals(320, rect.height);
        WebViewHost page = (WebViewHost) ((PageFrame) frame).getWebView();
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/widget/pages/frame.html"));

        // moved partly past the window's edge, it keeps its size
        App.call(page, "setFrameAttr", "{\"name\":\"frame\",\"rect\":{\"x\":300,\"y\":0,\"w\":100,\"h\":50}}", "");
        rect = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        assertEquals(200, rect.width);
        assertEquals(600, rect.leftMargin);
        assertEquals(app.window().getWidth() - 800, rect.rightMargin);

        App.call(page, "closeFrame", "{}", "");
        assertNull(app.window().findView("frame"));
        assertNull(frame.getParent());
        assertTrue(page.v());
    }

    @Test
    public void aFrameGroupTellsThePageWhichOfItsFramesIsShown() throws Exception {
        App app = App.start();
        App.call(app.page(), "openFrameGroup", "{\"name\":\"group\",\"rect\":{\"x\":0,\"y\":300,\"h\":200},"
                + "\"index\":0,\"frames\":[{\"name\":\"page0\",\"url\":\"./pages/page0.html\"},"
                + "{\"name\":\"page1\",\"url\":\"./pages/page1.html\"}]}", "group");
        PageGroupView group = (PageGroupView) app.window().findView("group");
        assertEquals(2, group.getPageCount());
        assertTrue(App.awaitEvaluated(app.page(), "api._onResult(\"group\",{\"name\":\"page0\",\"index\":0},null,false);"));

        App.call(app.page(), "setFrameGroupIndex", "{\"name\":\"group\",\"index\":1}", "");
        assertTrue(App.awaitEvaluated(app.page(), "api._onResult(\"group\",{\"name\":\"page1\",\"index\":1},null,false);"));
        assertEquals(1, group.getCurrentItem());
        assertTrue(Shadows.shadowOf((WebViewHost) group.getPage(1).getWebView()).getLastLoadedUrl()
                .endsWith("/widget/pages/page1.html"));
    }
}
