package com.evdavex.stable.boxmodel;

public class Size2 {
    public final float width, height;

    public Size2(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public int intWidth() {
        return (int) Math.ceil(width);
    }

    public int intHeight() {
        return (int) Math.ceil(height);
    }

    public boolean sameSize(Size2 other) {
        return other != null && intWidth() == other.intWidth() && intHeight() == other.intHeight();
    }
}
