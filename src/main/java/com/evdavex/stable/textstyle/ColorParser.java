package com.evdavex.stable.textstyle;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colour parsing for styles, on top of the CSS parser of css.ColorParser (hex, rgb(a) and named
 * colours), plus the channel helpers and defaults the drawables use.
 */
public class ColorParser extends com.evdavex.stable.css.ColorParser {

    /** Opaque black, the CSS default text and border colour. */
    public static final int DEFAULT_COLOR = 0xff000000;
    /** The default background of form controls. */
    public static final int DEFAULT_BACKGROUND_COLOR = 0xffffffff;
    /** The CSS default font size, in css pixels. */
    public static final int DEFAULT_FONT_SIZE = 16;

    /**
     * Like parseColor, with malformed numbers in rgb() reported as a ColorParseException too.
     */
    public static int parse(String color) throws ColorParseException {
        try {
            return parseColor(color);
        } catch (RuntimeException e) {
            throw new ColorParseException("unknown color string " + color);
        }
    }

    /**
     * The parsed colour, or the given default when the text is missing or no colour.
     */
    public static int parse(String color, int defaultColor) {
        Integer value = parseOrNull(color);
        return value != null ? value : defaultColor;
    }

    public static Integer parseOrNull(String color) {
        if (color == null) return null;
        try {
            return parse(color);
        } catch (ColorParseException e) {
            return null;
        }
    }

    public static boolean isColor(String color) {
        return parseOrNull(color) != null;
    }

    public static int alphaOf(int color) {
        return color >>> 24;
    }

    public static int red(int color) {
        return (color >> 16) & 0xff;
    }

    public static int green(int color) {
        return (color >> 8) & 0xff;
    }

    public static int blue(int color) {
        return color & 0xff;
    }

    public static int argb(int alpha, int red, int green, int blue) {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * The colour a theme attribute of the context gives, or DEFAULT_COLOR when it gives none.
     */
    public static int resolveAttr(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, DEFAULT_COLOR);
        } finally {
            a.recycle();
        }
    }
}
