package com.evdavex.stable.module2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlModuleTest {

    @Test
    public void pagesVibrateUseTheClipboardAndHideTheKeyboard() throws Exception {
        EnginePage engine = EnginePage.start();
        ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) engine.activity.getSystemService(Context.VIBRATOR_SERVICE));
        engine.call("vibrateLong", "{}");
        assertEquals(400, vibrator.getMilliseconds());
        engine.call("vibrateShort", "{\"type\":\"heavy\"}");
        assertTrue(vibrator.isVibrating());
        assertEquals(15, vibrator.getMilliseconds());

        engine.call("setClipboardData", "{\"data\":\"copied text\"}");
        ClipboardManager clipboard = (ClipboardManager) engine.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setText("from elsewhere");
        engine.call("getClipboardData", "{}");
        assertEquals("from elsewhere", engine.answer().getJSONObject(1).getString("data"));

        // the input that has the keyboard gives up the focus (to the window's first focusable view)
        View first = new View(engine.activity);
        first.setFocusable(true);
        EditText input = new EditText(engine.activity);
        engine.activity.getCore().getTopWindow().addView(first, 0);
        engine.activity.getCore().getTopWindow().addView(input);
        assertTrue(input.requestFocus());
        Shadows.shadowOf(engine.activity).setCurrentFocus(input);
        engine.call("hideKeyboard", "{}");
        assertFalse(input.isFocused());
    }
}
