package com.evdavex.stable.module2;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoModuleTest {

    @Test
    @Config(qualifiers = "fr-rFR-w400dp-h700dp-xhdpi")
    public void pagesGetTheDevicesValues() throws Exception {
        EnginePage engine = EnginePage.start();
        JSONObject info = new JSONObject(engine.call("getSystemInfoSync", "{}"));
        assertEquals(2.0, info.getDouble("pixelRatio"), 0);
        assertEquals(400, info.getInt("screenWidth"));
        assertEquals(700, info.getInt("screenHeight"));
        assertEquals("fr-FR", info.getString("language"));
        assertEquals("android 15", info.getString("system"));
        assertEquals(24, info.getInt("statusBarHeight"));
        assertEquals(24, info.getJSONObject("safeArea").getInt("top"));

        engine.call("getSystemInfo", "{}");
        assertEquals(info.toString(), engine.answer().getJSONObject(1).toString());
    }
}
