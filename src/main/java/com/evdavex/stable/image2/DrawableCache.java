package com.evdavex.stable.image2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.util.LruCache;

/**
 * Process-wide cache of drawables and bitmaps painted once and reused by key.
 */
public class DrawableCache {
    private static DrawableCache instance;
    private final LruCache<String, CacheEntry> cache = new LruCache<>(64);

    public static synchronized DrawableCache getInstance() {
        if (instance == null) {
            instance = new DrawableCache();
        }
        return instance;
    }

    public CacheEntry get(String key) {
        return cache.get(key);
    }

    public void put(String key, CacheEntry entry) {
        cache.put(key, entry);
    }

    public static class CacheEntry {
        public Drawable drawable;
        public Bitmap bitmap;
    }
}
