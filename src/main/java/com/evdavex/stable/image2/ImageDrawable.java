/*
 * A bitmap drawable that can paint rounded corners and remembers the url it came from, for
 * toString output. Corner radii live in a lazily created BorderDrawer. draw() hands the
 * BorderDrawer the current bounds as a RectF before the bitmap itself is drawn. onBoundsChange
 * refreshes that RectF. Every constructor chains to the three-argument form, so anti-aliasing is
 * always enabled.
 */
package com.evdavex.stable.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageDrawable extends DensityBitmapDrawable {

    protected String sourceUrl;

    public ImageDrawable() {
        this(null, null);
    }

    private boolean circle;

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    /**
     * Bounds cached as a RectF. It is rebuilt on every bounds change, and draw() fills it from
     * getBounds() if it has not been set yet.
     */
    private RectF bounds;

    @Override
    public void draw(Canvas canvas) {

        // The border is drawn before super.draw, so the bitmap is painted on top of it.
        if (cornerRadii != null) {
            if (bounds == null) {
                bounds = new RectF(getBounds());
            }
            cornerRadii.draw(canvas, bounds);
        }

        super.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A fresh RectF replaces the old one, so the next draw() uses the new bounds.
        this.bounds = new RectF(bounds);
    }

    @Override
    public String toString() {
        if (sourceUrl != null) {
            return "image@"+Integer.toHexString(hashCode())+"["+sourceUrl+"]";
        }
        return "empty img";
    }

    public ImageDrawable(Resources r, Bitmap b) {
        this(r, b, null);
    }

    private BorderDrawer cornerRadii;

    public boolean isCircle() {
        return circle;
    }

    public ImageDrawable(Resources r, Bitmap b, String srcUrl) {
        super(r, b);
        sourceUrl = srcUrl;
        setAntiAlias(true);
    }

    /**
     * The array must hold at least four values, in the order top-left, top-right, bottom-right,
     * bottom-left. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setCornerRadii(float[] radii) {
        setCornerRadii(radii[0], radii[1], radii[2], radii[3]);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        if (cornerRadii == null) {
            cornerRadii = new BorderDrawer();
        }
        // invalidateSelf makes the drawable repaint with the new radii.
        cornerRadii.setRadii(topLeft, topRight, bottomRight, bottomLeft);
        invalidateSelf();
    }
}
