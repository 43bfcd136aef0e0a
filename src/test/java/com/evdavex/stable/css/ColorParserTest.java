package com.evdavex.stable.css;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.drawable.GradientDrawable.Orientation;

import com.evdavex.stable.textstyle.ColorParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Colours and gradients of style values.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorParserTest {

    @Test
    public void colourFormsAndUnknownColours() throws Exception {
        assertEquals(0xffff0000, ColorParser.parseColor("#F00"));
        assertEquals(0x88ff0000, ColorParser.parseColor("#f008"));
        assertEquals(0xff112233, ColorParser.parseColor("#112233"));
        assertEquals(0x80112233, ColorParser.parseColor("#11223380"));
        assertEquals(0xff010203, ColorParser.parseColor("rgb(1, 2, 3)"));
        assertEquals(0x7f010203, ColorParser.parseColor("rgba(1,2,3,.5)"));
        assertEquals(0xff0000ff, ColorParser.parseColor("Blue"));
        for (String bad : new String[]{"", "#12", "#1234567", "bluish"}) {
            try {
                ColorParser.parseColor(bad);
                fail(bad);
            } catch (ColorParseException expected) {
                // the caller keeps its colour
            }
        }
    }

    @Test
    public void gradientDirectionsAnglesAndStops() throws Exception {
        Gradient right = ColorParser.parseGradient("linear-gradient(to right, red, rgb(0, 0, 255))");
        assertEquals(Orientation.LEFT_RIGHT, right.orientation);
        assertArrayEquals(new int[]{0xffff0000, 0xff0000ff}, right.colorStops);
        assertEquals(Orientation.LEFT_RIGHT, ColorParser.parseGradient("linear-gradient(90deg, red, blue)").orientation);
        assertEquals(Orientation.TOP_BOTTOM, ColorParser.parseGradient("linear-gradient(180deg, red, blue)").orientation);
        assertEquals(Orientation.BL_TR, ColorParser.parseGradient("linear-gradient(45deg, red, blue)").orientation);
        assertEquals(Orientation.RIGHT_LEFT, ColorParser.parseGradient("linear-gradient(-90deg, red, blue)").orientation);
        assertEquals(Orientation.TOP_BOTTOM, ColorParser.parseGradient("linear-gradient(red, blue)").orientation);
        try {
            ColorParser.parseGradient("linear-gradient(red)");
            fail();
        } catch (ColorParseException expected) {
            // one stop is no gradient
        }
    }
}
