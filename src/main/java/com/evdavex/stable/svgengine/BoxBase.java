package com.evdavex.stable.svgengine;

/**
 * A rectangle given by its origin and size, as a viewBox or viewport is.
 */
public class BoxBase {
    public float minX;
    public float minY;
    public float width;
    public float height;

    public BoxBase setRect(float minX, float minY, float width, float height) {
        this.minX = minX;
        this.minY = minY;
        this.width = width;
        this.height = height;
        return this;
    }

    /** No area: a zero width or height. */
    public boolean isEmpty() {
        return width == 0f || height == 0f;
    }

    /** A negative width or height, which SVG treats as an error. */
    public boolean isNegative() {
        return width < 0f || height < 0f;
    }

    public boolean isFinite() {
        return !Float.isInfinite(minX) && !Float.isNaN(minX) && !Float.isInfinite(minY) && !Float.isNaN(minY)
                && !Float.isInfinite(width) && !Float.isNaN(width) && !Float.isInfinite(height) && !Float.isNaN(height);
    }

    /** Encloses an area that can be rendered into. */
    public boolean isClosed() {
        return isFinite() && width > 0f && height > 0f;
    }

    /** Starts at the origin. */
    public boolean isAbsolute() {
        return minX == 0f && minY == 0f;
    }

    /** Lies within 0..100 on every value, as a box given in percent does. */
    public boolean isPercent() {
        return minX >= 0f && minY >= 0f && minX + width <= 100f && minY + height <= 100f;
    }
}
