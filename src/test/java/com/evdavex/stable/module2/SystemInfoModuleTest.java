package com.evdavex.stable.module2;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        engine.call("getSystemInfo", "{}");
        assertEquals(info.toString(), engine.answer().getJSONObject(1).toString());
    }
}
