package com.evdavex.stable.boxmodel;

import android.graphics.RectF;

/**
 * The bounds of a corner ellipse, set from its origin and size.
 */
public class ArcRect extends RectF {

    public void setFrame(float x, float y, float width, float height) {
        set(x, y, x + width, y + height);
    }
}
