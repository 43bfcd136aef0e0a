package com.evdavex.stable.image2;

import android.content.Context;

/**
 * Settings of a memory cache: whether it is on and its budget in bytes.
 */
class CacheConfig {
    boolean enabled = true;
    int maxSize;

    static class Builder {
        private final CacheConfig config = new CacheConfig();

        /**
         * The budget is an eighth of the heap the app may use.
         */
        Builder(Context context, String bucketName) {
            config.maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        }

        CacheConfig build() {
            return config;
        }
    }
}
