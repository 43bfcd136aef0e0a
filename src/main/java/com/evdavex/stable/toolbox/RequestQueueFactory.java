package com.evdavex.stable.toolbox;

import android.content.Context;

import com.evdavex.stable.images.RuntimeConfig;
import com.evdavex.stable.network.RequestQueue;

import java.io.File;

/**
 * Builds a request queue over an HTTP stack, with a disk cache in the app's cache directory.
 */
public class RequestQueueFactory {

    /**
     * @param threadPoolSize worker threads; below 1 takes RuntimeConfig's thread count
     * @param cacheDir       name of the cache directory under the app's cache directory
     * @param userAgent      User-Agent header of every request; empty keeps the platform's
     */
    public static RequestQueue create(Context context, HttpStack stack, int threadPoolSize, String cacheDir, String userAgent) {
        File root = new File(context.getCacheDir(), cacheDir);
        stack.setUserAgent(userAgent);
        int threads = threadPoolSize > 0 ? threadPoolSize : RuntimeConfig.getThreadCount();
        return new RequestQueue(new DiskCache(root), stack, Math.max(threads, 1));
    }
}
