package com.evdavex.stable.border;

import android.graphics.drawable.GradientDrawable;

/**
 * A rectangle of one colour, such as a layer of a progress bar.
 */
public class ColorShapeDrawable extends GradientDrawable {

    public ColorShapeDrawable(int color) {
        setShape(RECTANGLE);
        setColor(color);
    }
}
