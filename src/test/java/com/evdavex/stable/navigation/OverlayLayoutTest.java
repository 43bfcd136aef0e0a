package com.evdavex.stable.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.animation2.LoadingView;
import com.uzmap.pkg.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayLayoutTest {

    @Test
    public void aPageShowsAndHidesTheLoadingOverlayAndAToast() throws Exception {
        App app = App.start();
        View window = app.window();
        App.call(app.page(), "showProgress", "{\"title\":\"Please wait\",\"text\":\"Loading orders\"}", "");
        LoadingView loading = App.find(window, LoadingView.class);
        TextView title = App.text(loading, "Please wait");
        TextView text = App.text(loading, "Loading orders");
        assertTrue(title.isShown() && text.isShown());
        // the title above the message
        ViewGroup box = (ViewGroup) title.getParent();
        assertTrue(box.indexOfChild(title) < box.indexOfChild(text));
        // modal (the default): the overlay takes the touches meant for the page
        assertTrue(loading.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0)));

        app.frames(1000, () -> App.call(app.page(), "hideProgress", "{}", ""));
        assertTrue(!loading.isShown());
        App.call(app.page(), "showProgress", "{\"modal\":false}", "");
        assertFalse(loading.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0)));

        // the box settles, then is hidden and at once shown again, before the hide animation
        // ended: it stays
        app.frames(500, null);
        app.frames(1000, () -> {
            App.call(app.page(), "hideProgress", "{}", "");
            App.call(app.page(), "showProgress", "{\"modal\":false}", "");
        });
        assertTrue(loading.isShown());

        App.call(app.page(), "toast", "{\"msg\":\"Saved\",\"duration\":1000,\"location\":\"top\"}", "");
        app.frames(100, null);
        int[] at = new int[2];
        App.text(window, "Saved").getLocationInWindow(at);
        assertTrue(at[1] < window.getHeight() / 2);
        app.frames(2500, null);
        assertNull(App.text(window, "Saved"));
    }
}
