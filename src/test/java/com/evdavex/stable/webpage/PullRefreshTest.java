package com.evdavex.stable.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evdavex.stable.webclient.WebViewHost;
import com.uzmap.pkg.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PullRefreshTest.ShadowTouchableWebView.class)
public class PullRefreshTest {

    /**
     * The platform's WebView takes the touches on its page and, pulled down at the top of it,
     * reports the over-scroll; Robolectric's takes none.
     */
    @Implements(WebView.class)
    public static class ShadowTouchableWebView extends ShadowWebView {
        @RealObject
        private WebView page;
        private float lastY;

        @Implementation(methodName = "onTouchEvent")
        protected boolean takeTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() > lastY && page.getScrollY() == 0) {
                ReflectionHelpers.callInstanceMethod(page, "onOverScrolled", ClassParameter.from(int.class, 0),
                        ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                        ClassParameter.from(boolean.class, true));
            }
            lastY = event.getY();
            return true;
        }
    }

    private static void touch(PageFrame frame, int action, long down, int y) {
        frame.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    @Test
    public void pullingThePageDownPastTheThresholdTellsItWhichEndsTheRefresh() throws Exception {
        App app = App.start();
        WebViewHost page = app.page();
        PageFrame frame = page.G();
        App.call(page, "setRefreshHeaderInfo", "{\"textDown\":\"Pull to refresh\",\"textLoading\":\"Refreshing\"}", "refresh");
        // Robolectric's WebView measures nothing: it gets the size of its frame, as on a device
        page.setRight(frame.getWidth());
        page.setBottom(frame.getHeight());

        long down = SystemClock.uptimeMillis();
        touch(frame, MotionEvent.ACTION_DOWN, down, 50);
        for (int y = 70; y <= 450; y += 20) {
            touch(frame, MotionEvent.ACTION_MOVE, down, y);
        }
        touch(frame, MotionEvent.ACTION_UP, down, 450);
        assertEquals("api._onResult(\"refresh\",\"\",null,false);", App.evaluated(page));
        assertTrue(frame.getScrollY() < 0);

        app.frames(1000, () -> App.call(page, "refreshHeaderLoadDone", "{}", ""));
        assertEquals(0, frame.getScrollY());
    }
}
