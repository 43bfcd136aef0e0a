/*
 * Gives process-wide access to two lazily created caches held in static fields, a MemoryCache and
 * a StringLruCache, each built on first request with a limit of 3145728 (3 × 1024 × 1024).
 * getCache picks one of them by its flag, and clearAll empties whichever exist.
 */
package com.evdavex.stable.cache2;

public class ResourceCache
{
    private static StringLruCache diskCache;
    private static MemoryCache memoryCache;

    public static final CacheStore getCache(boolean memoryCache)
    {
        return memoryCache ? getMemoryCache() : getDiskCache();
    }

    public static final CacheStore getDiskCache()
    {
        return diskCache == null ? (diskCache = new StringLruCache(
                3145728)) : diskCache;
    }

    public static final void clearAll()
    {
        // Only caches that were already created are cleared, so clearing never brings a cache into
        // existence.
        if (ResourceCache.memoryCache != null)
            ResourceCache.memoryCache.clear();
        if (ResourceCache.diskCache != null)
            ResourceCache.diskCache.clear();
    }

    public static final CacheStore getMemoryCache()
    {
        return memoryCache == null ? (memoryCache = new MemoryCache(
                3145728)) : memoryCache;
    }

    /**
     * Both getters return this type, so callers read bytes or text by URL without knowing which
     * cache tier answers.
     */
    public interface CacheStore
    {
        public byte[] getBytes(String url);

        public String getText(String url);

        public byte[] fetchBytes(String url);
    }
}
