package com.evdavex.stable.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.WindowManager;

import com.evdavex.stable.module2.EnginePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureHelperTest {

    @Test
    public void pagesCaptureTheirViewAndSecureTheWindow() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("screenCapture", "{\"format\":\"base64\"}");
        byte[] png = Base64.decode(engine.answer(5000).getJSONObject(1).getString("base64Data"), Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);

        engine.call("screenCapture", "{\"path\":\"cache://shots/page.png\"}");
        JSONObject saved = engine.answer(5000).getJSONObject(1);
        File file = new File(saved.getString("savePath"));
        assertTrue(file.getPath(), file.isAbsolute() && file.length() > 0);

        engine.call("screenCapture", "{\"target\":\"#nothing\",\"format\":\"base64\"}");
        assertEquals("do not find view: #nothing", engine.answer().getJSONObject(2).getString("msg"));

        engine.call("setScreenSecure", "{\"secure\":true}");
        assertTrue((engine.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        engine.call("setScreenSecure", "{\"secure\":false}");
        assertEquals(0, engine.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
