/*
 * An in-memory LRU of ImageResults keyed by cache key, used by ImageLoader as its ImageCache.
 * Entries are weighed by ImageResult.getSize, so CacheConfig's maxSize is a limit in those units,
 * not an entry count. getInstance creates a singleton under the default bucket name. When the
 * config is disabled the LRU is never built, so get always returns null and put does nothing.
 */
package com.evdavex.stable.image2;

import android.content.Context;

import com.evdavex.stable.network.CacheEntryHolder;
import com.evdavex.stable.util.LruCache;

public class MemoryCache implements ImageLoader.ImageCache {
    /**
     * Set by the first getInstance call; create() builds separate instances without touching it.
     */
    static MemoryCache instance;

    private LruCache<String, ImageResult> cache;

    private CacheEntryHolder diskCache;

    private MemoryCache(Context context, String bucketName) {
        this(context, new CacheConfig.Builder(context, bucketName).build());
    }

    private static int sizeOf(ImageResult resultCompat) {
        return resultCompat.getSize();
    }

    private MemoryCache(Context context, CacheConfig config) {
        initCache(context, config);
    }

    public static MemoryCache getInstance(Context context) {
        if (instance == null) {
            instance = create(context, CacheHelper.defaultName(context));
        }
        return instance;
    }

    public static MemoryCache create(Context context, String bucketName) {
        return new MemoryCache(context, bucketName);
    }

    @Override
    public ImageResult get(String k, ImageRequest imageRequest) {
        ImageResult result = getCached(k);
        if (result != null) {
            return result;
        }

        return null;
    }

    @Override
    public void put(String k, ImageResult r) {
        // A put for a key that already holds a value leaves the first value in place; for example,
        // A then B keeps A.
        if (cache != null && cache.get(k) == null) {
            // An existing entry for the key is kept.
            cache.put(k, r);
        }
    }

    public final ImageResult getCached(String key) {
        if (cache != null) {
            return cache.get(key);
        }
        return null;
    }

    final void setDiskCache(CacheEntryHolder diskCache) {
        this.diskCache = diskCache;
    }

    /**
     * The LRU is built only when the config is enabled, with each entry weighed through
     * ImageResult.getSize and no action taken on removal.
     */
    private void initCache(Context c, CacheConfig configuration) {
        if (configuration.enabled) {
            cache = new LruCache<String, ImageResult>(configuration.maxSize) {
                @Override
                protected int sizeOf(String k, ImageResult compat) {
                    return MemoryCache.sizeOf(compat);
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, ImageResult oldValue, ImageResult newValue) {
                }
            };
        }

    }

}
