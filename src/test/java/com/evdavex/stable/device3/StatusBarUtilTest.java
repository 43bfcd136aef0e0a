package com.evdavex.stable.device3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.module2.EnginePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilTest {

    @Test
    public void pagesSetTheBarsFullScreenAndKeepScreenOn() throws Exception {
        EnginePage engine = EnginePage.start();
        Window window = engine.activity.getWindow();
        View decor = window.getDecorView();

        engine.call("setStatusBarStyle", "{\"color\":\"#336699\",\"style\":\"dark\"}");
        assertEquals(0xff336699, window.getStatusBarColor());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        engine.call("setStatusBarStyle", "{\"style\":\"light\"}");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(0xff336699, window.getStatusBarColor());

        engine.call("setFullScreen", "{\"fullScreen\":true}");
        assertTrue(StatusBarUtil.isFullScreen(engine.activity));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        engine.call("setFullScreen", "{\"fullScreen\":false}");
        assertFalse(StatusBarUtil.isFullScreen(engine.activity));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        engine.call("setKeepScreenOn", "{\"keepOn\":true}");
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        engine.call("setKeepScreenOn", "{\"keepOn\":false}");
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
