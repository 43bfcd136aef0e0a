package com.evdavex.stable.util;

/**
 * A Cache that keeps the given number of most recently used entries.
 */
public class LruCache2<T> extends LruCache<String, T> implements Cache<T> {

    public LruCache2(int maxEntries) {
        super(maxEntries);
    }
}
