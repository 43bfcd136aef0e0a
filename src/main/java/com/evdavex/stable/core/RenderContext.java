package com.evdavex.stable.core;

import com.evdavex.stable.registry.ObjectStore;

/**
 * What drawing code needs from the page: the objects the page created, by name (images and image
 * bitmaps that patterns and drawImage refer to).
 */
public interface RenderContext {
    ObjectStore getResourceCache();
}
