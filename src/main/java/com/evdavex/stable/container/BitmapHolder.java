package com.evdavex.stable.container;

import com.evdavex.stable.image.BitmapResource;

/**
 * A component or object that holds a bitmap a canvas can draw.
 */
public interface BitmapHolder extends BitmapResource {
}
