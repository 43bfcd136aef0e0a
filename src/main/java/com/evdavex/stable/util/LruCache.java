package com.evdavex.stable.util;

/**
 * The engine's LRU cache: android.util.LruCache (sizes from sizeOf, misses from create, removals
 * reported to entryRemoved).
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
