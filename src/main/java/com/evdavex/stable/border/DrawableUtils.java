package com.evdavex.stable.border;

/**
 * Makes the box backgrounds that CSS styles later change in place.
 */
public class DrawableUtils {

    /**
     * A shadow-capable box background filled with the colour, so style.BorderStyle,
     * BackgroundStyle and box shadows work on it without replacing it.
     */
    public static BorderDrawable create(int fillColor) {
        return ShadowDrawable.create(fillColor);
    }
}
