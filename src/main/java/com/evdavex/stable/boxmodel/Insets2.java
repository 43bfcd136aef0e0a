package com.evdavex.stable.boxmodel;

/**
 * One width per side of a box, in pixels.
 */
public class Insets2 {
    public float left, top, right, bottom;

    public void set(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public int intLeft() {
        return Math.round(left);
    }

    public int intTop() {
        return Math.round(top);
    }

    public int intRight() {
        return Math.round(right);
    }

    public int intBottom() {
        return Math.round(bottom);
    }

    public boolean hasBorder() {
        return left > 0 || top > 0 || right > 0 || bottom > 0;
    }

    public boolean isUniform() {
        return left == top && top == right && right == bottom;
    }
}
