package com.evdavex.stable.image2;

public class ImageSize {
    public float width;
    public float height;

    public ImageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
