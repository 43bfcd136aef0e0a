package com.evdavex.stable.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.evdavex.stable.webclient.WebViewHost;
import com.uzmap.pkg.App;
import com.uzmap.pkg.uzcore.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

    @Test
    public void theBarsOfAWindowShowItsTitleButtonsAndTabsAndTellThePageOfClicks() throws Exception {
        App app = App.start();
        App.call(app.page(), "openWin", "{\"name\":\"orders\",\"url\":\"pages/page0.html\",\"title\":\"Orders\","
                + "\"navigationBar\":{\"rightButtons\":[{\"text\":\"Edit\"}]},"
                + "\"tabBar\":{\"list\":[{\"text\":\"All\"},{\"text\":\"Open\"}]}}", "");
        WebViewHost page = app.page();
        View window = app.window();
        assertNotNull(App.text(window, "Orders"));

        App.call(page, "addEventListener", "{\"name\":\"navitembtn\"}", "nav");
        App.click((View) App.text(window, "Edit").getParent());
        assertEquals("api._onResult(\"nav\",{\"type\":\"right\",\"index\":0},null,false);", App.evaluated(page));

        App.call(page, "addEventListener", "{\"name\":\"tabitembtn\"}", "tab");
        App.click((View) App.text(window, "Open").getParent());
        assertEquals("api._onResult(\"tab\",{\"index\":1},null,false);", App.evaluated(page));

        App.call(page, "setTabBarItem", "{\"index\":1,\"badge\":{\"text\":\"3\"}}", "");
        BadgeView badge = App.find(window, BadgeView.class);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        App.click(App.find(window, NavigationBar.class).findViewById(NavigationBar.baseId));
        assertEquals(b.ROOT, app.window().g());
        assertNull(app.core().findWindow("orders"));
    }
}
