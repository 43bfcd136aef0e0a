/*
 * Keeps the four shadow values on the side because Paint.setShadowLayer takes them all at once, so
 * each setter changes one value and then pushes the full set to the paint. Any setter also clears
 * the unset flag.
 */
package com.evdavex.stable.canvas;

import android.graphics.Paint;

import com.evdavex.stable.graphics.ShadowTarget;

final class ShadowLayer implements ShadowTarget {
    private final Paint paint;

    private int color = 0;
    private float radius = 0, dx = 0, dy = 0;
    private boolean unset = true;

    public ShadowLayer(Paint paint) {
        this.paint = paint;
    }

    /**
     * The same shadow settings, pushed to another paint from now on.
     */
    ShadowLayer copyFor(Paint paint) {
        ShadowLayer copy = new ShadowLayer(paint);
        copy.color = color;
        copy.radius = radius;
        copy.dx = dx;
        copy.dy = dy;
        copy.unset = unset;
        return copy;
    }

    @Override
    public void setDx(float dx) {
        this.dx = dx;
        unset = false;
        paint.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public void setRadius(float radius) {
        this.radius = radius;
        unset = false;
        paint.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public void setDy(float dy) {
        this.dy = dy;
        unset = false;
        paint.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        unset = false;
        paint.setShadowLayer(radius, dx, dy, color);
    }
}
