package com.evdavex.stable.boxmodel;

/**
 * The inner ellipse of each corner of a bordered box.
 */
public class CornerInsets {

    public static class Corner {
        public float width, height;

        public boolean isPositive() {
            return width > 0 && height > 0;
        }
    }

    public final Corner topLeft = new Corner();
    public final Corner topRight = new Corner();
    public final Corner bottomLeft = new Corner();
    public final Corner bottomRight = new Corner();

    public void set(float topLeftWidth, float topLeftHeight, float topRightWidth, float topRightHeight,
                    float bottomLeftWidth, float bottomLeftHeight, float bottomRightWidth, float bottomRightHeight) {
        topLeft.width = topLeftWidth;
        topLeft.height = topLeftHeight;
        topRight.width = topRightWidth;
        topRight.height = topRightHeight;
        bottomLeft.width = bottomLeftWidth;
        bottomLeft.height = bottomLeftHeight;
        bottomRight.width = bottomRightWidth;
        bottomRight.height = bottomRightHeight;
    }

    public boolean hasRoundedCorner() {
        return topLeft.isPositive() || topRight.isPositive() || bottomLeft.isPositive() || bottomRight.isPositive();
    }
}
