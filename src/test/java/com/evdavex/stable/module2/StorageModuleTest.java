package com.evdavex.stable.module2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageModuleTest {

    @Test
    public void typedValuesRoundTripFromThePage() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("setStorage", "{\"key\":\"count\",\"data\":3}");
        assertEquals(3, engine.answer().getJSONObject(1).getInt("data"));
        engine.call("setStorage", "{\"key\":\"on\",\"data\":true}");
        engine.call("setStorageSync", "{\"key\":\"name\",\"data\":\"Ann\"}");

        assertEquals("3.0", engine.call("getStorageSync", "{\"key\":\"count\"}"));
        assertEquals("\"Ann\"", engine.call("getStorageSync", "{\"key\":\"name\"}"));
        engine.call("getStorage", "{\"key\":\"on\"}");
        assertEquals(Boolean.TRUE, engine.answer().getJSONObject(1).get("data"));
        JSONArray keys = new JSONObject(engine.call("getStorageInfoSync", "{}")).getJSONArray("keys");
        assertTrue(keys.toString(), keys.toString().contains("\"count\"") && keys.toString().contains("\"name\""));
    }

    @Test
    public void aMissingKeyGivesTheErrorOrEmptyText() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("setStorageSync", "{\"key\":\"gone\",\"data\":\"x\"}");
        engine.call("removeStorage", "{\"key\":\"gone\"}");
        engine.call("getStorage", "{\"key\":\"gone\"}");
        JSONArray answer = engine.answer();
        assertEquals("Storage Not Found", answer.getJSONObject(2).getString("message"));
        assertEquals("\"\"", engine.call("getStorageSync", "{\"key\":\"gone\"}"));

        engine.call("setStorageSync", "{\"key\":\"a\",\"data\":1}");
        assertEquals("true", engine.call("clearStorageSync", "{}"));
        assertEquals(0, new JSONObject(engine.call("getStorageInfoSync", "{}")).getJSONArray("keys").length());
    }

    /** The cipher's settings are hidden, so encrypting fails and the value is kept and read plain. */
    @Test
    public void theEncryptFlagFallsBackToThePlainValue() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("setStorage", "{\"key\":\"pin\",\"data\":\"1234\",\"encrypt\":true}");
        engine.answer();
        engine.call("getStorage", "{\"key\":\"pin\",\"encrypt\":true}");
        assertEquals("1234", engine.answer().getJSONObject(1).getString("data"));
    }
}
