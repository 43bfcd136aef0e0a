package com.evdavex.stable.image2;

/**
 * The ImageCallback that image.ImageLoader hands to ImageManager.load.
 */
public interface ImageListener extends ImageCallback {
}
