package com.evdavex.stable.navigation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

        app.frames(1000, () -> App.call(app.page(), "hideProgress", "{}", ""));
        assertTrue(!loading.isShown());

        App.call(app.page(), "toast", "{\"msg\":\"Saved\",\"duration\":1000}", "");
        assertNotNull(App.text(window, "Saved"));
        app.frames(2500, null);
        assertNull(App.text(window, "Saved"));
    }
}
