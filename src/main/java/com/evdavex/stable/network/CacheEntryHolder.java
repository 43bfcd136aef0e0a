package com.evdavex.stable.network;

import java.util.Collections;
import java.util.Map;

/**
 * Cache of responses by request cache key.
 */
public interface CacheEntryHolder {

    CacheEntry get(String key);

    void put(String key, CacheEntry entry);

    void remove(String key);

    void clear();

    class CacheEntry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        /** Expiry of the entry, epoch ms. */
        public long ttl;
        /** Time after which the entry should be refreshed, epoch ms. */
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }

        public boolean refreshNeeded() {
            return softTtl < System.currentTimeMillis();
        }
    }
}
