package com.evdavex.stable.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evdavex.stable.module2.EnginePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderTest {

    @Test
    public void pagesOpenTheComposerOrSendSilently() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("sms", "{\"numbers\":[\"10086\",\"10010\"],\"text\":\"Hello\"}");
        Intent composer = shadowOf(engine.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertEquals("smsto:10086;10010", composer.getDataString());
        assertEquals("Hello", composer.getStringExtra("sms_body"));
        assertTrue(engine.answer().getJSONObject(1).getBoolean("status"));

        // sending from the app needs the platform's SMS manager, whose names the code keeps hidden
        engine.call("sms", "{\"numbers\":[\"10086\"],\"text\":\"Hello\",\"silent\":true}");
        assertEquals("can not get device smsManager", engine.answer().getJSONObject(2).getString("msg"));
    }
}
