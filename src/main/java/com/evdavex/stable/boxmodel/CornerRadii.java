package com.evdavex.stable.boxmodel;

/**
 * The outer radius of each corner of a box, in pixels.
 */
public class CornerRadii {
    public float topLeft, topRight, bottomRight, bottomLeft;

    public void setCorners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    public boolean hasRadius() {
        return topLeft > 0 || topRight > 0 || bottomRight > 0 || bottomLeft > 0;
    }

    /**
     * x and y radius pairs, clockwise from the top-left, as GradientDrawable and Path take them.
     */
    public float[] toArray() {
        return new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    /**
     * The radii of the inner edge of borders of the given widths, as in toArray.
     */
    public float[] innerRadii(float left, float top, float right, float bottom) {
        return new float[]{
                Math.max(0, topLeft - left), Math.max(0, topLeft - top),
                Math.max(0, topRight - right), Math.max(0, topRight - top),
                Math.max(0, bottomRight - right), Math.max(0, bottomRight - bottom),
                Math.max(0, bottomLeft - left), Math.max(0, bottomLeft - bottom)};
    }
}
