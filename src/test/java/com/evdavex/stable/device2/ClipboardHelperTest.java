package com.evdavex.stable.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHelperTest {
    @Test
    public void textRoundTripsThroughTheSystemClipboard() {
        ClipboardHelper clipboard = ClipboardHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(clipboard.setText("copied"));
        assertEquals("copied", clipboard.getText());
    }
}
