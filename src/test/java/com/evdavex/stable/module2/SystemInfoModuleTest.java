package com.evdavex.stable.module2;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Surface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoModuleTest {

    @Test
    public void pagesGetTheDevicesValues() throws Exception {
        EnginePage engine = EnginePage.start();
        DisplayMetrics display = engine.activity.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject(engine.call("getSystemInfoSync", "{}"));
        assertEquals(display.density, info.getDouble("pixelRatio"), 1e-6);
        assertEquals(Math.round(display.widthPixels / display.density), info.getInt("screenWidth"));
        assertEquals(Math.round(display.heightPixels / display.density), info.getInt("screenHeight"));
        assertEquals(Locale.getDefault().toLanguageTag(), info.getString("language"));
        assertEquals("android 15", info.getString("system"));
        assertEquals(24, info.getInt("statusBarHeight"));
        assertEquals(24, info.getJSONObject("safeArea").getInt("top"));
        assertEquals("portrait", info.getString("deviceOrientation"));

        engine.call("getSystemInfo", "{}");
        assertEquals(info.toString(), engine.answer().getJSONObject(1).toString());

        // the device turns
        Shadows.shadowOf(engine.activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Configuration turned = new Configuration(engine.activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        engine.controller.configurationChange(turned);
        assertEquals("landscape", new JSONObject(engine.call("getSystemInfoSync", "{}")).getString("deviceOrientation"));
    }
}
