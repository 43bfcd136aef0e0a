package com.evdavex.stable.image;

import android.graphics.Bitmap;

/**
 * An object of a page that holds a bitmap a canvas can draw (an image bitmap, a canvas, an image).
 */
public interface BitmapResource {
    Bitmap getBitmap();
}
