package com.evdavex.stable.image2;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Rounds the corners of what is drawn next: draw clips the canvas to the rounded rectangle.
 */
public class BorderDrawer {
    private final float[] radii = new float[8];
    private final Path path = new Path();

    public void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
    }

    public void draw(Canvas canvas, RectF rect) {
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(path);
    }

    public static void clipCanvas(Canvas canvas, RectF rect) {
        canvas.clipRect(rect);
    }
}
