package com.evdavex.stable.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdavex.stable.webclient.WebViewHost;
import com.evdavex.stable.webpage.PageFrame;
import com.uzmap.pkg.App;
import com.uzmap.pkg.uzcore.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

    private static String loaded(App app, String frame) {
        return Shadows.shadowOf((WebViewHost) ((PageFrame) app.window().findView(frame)).getWebView()).getLastLoadedUrl();
    }

    @Test
    public void theBarsOfAWindowShowItsTitleButtonsAndTabsAndTellThePageOfClicks() throws Exception {
        App app = App.start();
        App.call(app.page(), "openWin", "{\"name\":\"orders\",\"url\":\"pages/page0.html\",\"title\":\"Orders\","
                + "\"navigationBar\":{\"rightButtons\":[{\"text\":\"Edit\"}]},"
                + "\"tabBar\":{\"list\":[{\"text\":\"All\"},{\"text\":\"Open\"}],"
                + "\"frames\":[{\"name\":\"all\",\"url\":\"page0.html\"},{\"name\":\"open\",\"url\":\"page1.html\"}]}}", "");
        WebViewHost page = app.page();
        View window = app.window();
        assertNotNull(App.text(window, "Orders"));
        assertTrue(loaded(app, "all").endsWith("/widget/pages/page0.html"));

        App.call(page, "addEventListener", "{\"name\":\"navitembtn\"}", "nav");
        App.click((View) App.text(window, "Edit").getParent());
        assertEquals("api._onResult(\"nav\",{\"type\":\"right\",\"index\":0},null,false);", App.evaluated(page));

        App.call(page, "addEventListener", "{\"name\":\"tabitembtn\"}", "tab");
        App.click((View) App.text(window, "Open").getParent());
        assertEquals("api._onResult(\"tab\",{\"index\":1},null,false);", App.evaluated(page));
        // the tab's page opens between the bars
        assertTrue(loaded(app, "open").endsWith("/widget/pages/page1.html"));
        app.frames(100, null);
        assertTrue(app.window().findView("open").getBottom() <= App.find(window, TabBarView.class).getTop());

        App.call(page, "setTabBarItem", "{\"index\":1,\"badge\":{\"text\":\"3\"}}", "");
        BadgeView badge = App.find(window, BadgeView.class);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        App.click(App.find(window, NavigationBar.class).findViewById(NavigationBar.baseId));
        assertEquals(b.ROOT, app.window().g());
        assertNull(app.core().findWindow("orders"));
    }
}
