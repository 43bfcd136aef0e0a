/*
 * Moves scrapped objects into per-type caches keyed by their scrap position, then trims each cache
 * to the scrap array's length. setObjectTypeCount must run before any non-empty scrap is moved,
 * since it creates the caches.
 */
package com.evdavex.stable.looping;

import android.util.SparseArray;

class ScrapCache {

    private Object[] scrapObjects = new Object[0];
    private int[] scrapTypes = new int[0];

    private int typeCount;

    private SparseArray<Object> currentCache;
    private SparseArray<Object>[] typedCaches;

    void setObjectTypeCount(int count) {
        if (count < 1) {
            throw new IllegalArgumentException("Can't have a objectTypeCount < 1");
        }
        //noinspection unchecked
        SparseArray<Object>[] caches = new SparseArray[count];
        for (int i = 0; i < count; i++) {
            caches[i] = new SparseArray<Object>();
        }
        typeCount = count;
        currentCache = caches[0];
        typedCaches = caches;
    }

    /**
     * SparseArray keeps its keys sorted, so removing from the top index drops the highest
     * positions. Example: with scrap length 3 and keys 0, 2, 5, 7, 9, keys 9 and 7 are removed,
     * leaving 0, 2, 5. With empty scrap arrays, every entry is removed.
     */
    private void trimCaches() {
        final int scrapLen = scrapObjects.length;
        final int cacheCount = typeCount;
        final SparseArray<Object>[] caches = typedCaches;
        for (int i = 0; i < cacheCount; i++) {
            final SparseArray<Object> cache = caches[i];
            final int cacheSize = cache.size();
            final int forRemove = cacheSize - scrapLen;
            final int maxIndex = cacheSize - 1;
            for (int j = 0; j < forRemove; j++) {
                cache.remove(cache.keyAt(maxIndex - j));
            }
        }
    }

    void moveScrapToCaches() {
        final Object[] scrap = this.scrapObjects;
        final int[] typeIds = this.scrapTypes;
        final boolean multiCache = typeCount > 1;
        SparseArray<Object> currentCache = this.currentCache;

        // Each slot is cleared whatever its type. Items with a negative type are dropped, and with
        // a single cache every valid type shares it.
        for (int i = scrap.length - 1; i >= 0; i--) {
            final Object item = scrap[i];
            if (item != null) {
                final int type = typeIds[i];
                scrap[i] = null;
                typeIds[i] = -1;
                if (isValidType(type)) {
                    if (multiCache) {
                        currentCache = this.typedCaches[type];
                    }
                    currentCache.put(i, item);
                }
            }
        }
        trimCaches();
    }

    boolean isValidType(int type) {
        return type >= 0;
    }
}
