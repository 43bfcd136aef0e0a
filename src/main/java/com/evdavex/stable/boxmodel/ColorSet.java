package com.evdavex.stable.boxmodel;

/**
 * One colour per side of a box.
 */
public class ColorSet {
    public int left, top, right, bottom;

    public void set(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public boolean isUniform() {
        return left == top && top == right && right == bottom;
    }
}
