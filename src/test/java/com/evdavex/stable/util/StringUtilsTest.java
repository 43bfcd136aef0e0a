package com.evdavex.stable.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void cssColoursParseAndOthersAreNotColours() {
        assertEquals(0xFFFF0000, StringUtils.parseColor("#f00"));
        assertEquals(0xFF33B5E5, StringUtils.parseColor("#33B5E5"));
        assertEquals(0x80FF0000, StringUtils.parseColor("rgba(255, 0, 0, 0.5)"));
        assertEquals(0x00000000, StringUtils.parseColor("transparent"));
        assertTrue(StringUtils.isColor("red"));
        assertFalse(StringUtils.isColor("widget://image/tab.png"));
        assertEquals(0, StringUtils.parseColor("#12"));
    }

    @Test
    public void progressIsAPercentRoundedToTwoDecimals() {
        assertEquals(33.33, StringUtils.percent(1, 3), 0.0);
        assertEquals(100.0, StringUtils.ratio(2048, 2048), 0.0);
        assertEquals(2.0, StringUtils.roundKb(2048 / 1024f), 0.0);
    }
}
