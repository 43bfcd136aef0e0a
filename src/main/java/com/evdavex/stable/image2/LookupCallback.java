package com.evdavex.stable.image2;

/**
 * Receives the disk-cache entry of an image fetched by ImageManager.fetch.
 */
public interface LookupCallback {
    void onGetSuccess(CacheEntry entry);

    void onGetError(ImageError error);
}
