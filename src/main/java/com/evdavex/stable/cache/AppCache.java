/*
 * Measures and clears the app's cache storage. cacheSize adds up the internal cache directory, the
 * external cache directory and, for a given key, the folders that FileSystem2 keeps for that key.
 * A ClearTask subclass runs on its own thread and empties the same places, passing an age cutoff
 * when setMaxAge set one, then calls onCleared. A shared static flag marks a clear in progress,
 * and start launches nothing while that flag is set.
 */
package com.evdavex.stable.cache;

import android.content.Context;

import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.widget2.ImageLoader;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.io.File;

public class AppCache {
    /**
     * Set to true for the length of a ClearTask.run, and read by start so that it can skip
     * launching another clear.
     */
    private static boolean cleaning = false;

    private static void setCleaning(boolean clean) {
        cleaning = clean;
    }

    public static boolean isCleaning() {
        return cleaning;
    }

    /**
     * storageDir is passed to FileSystem2.sizeOf as a key, which adds that key's cache, download,
     * media and picture folders; null skips them, as does a null cache directory.
     */
    public static long cacheSize(String storageDir) {
        long size = 0;
        Context context = WebviewManager.requireInstance().getAppContext();
        File file = context.getCacheDir();
        if (file != null) {
            size = IoUtils.sizeOf(file) + 0;
        }
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            size += IoUtils.sizeOf(externalCacheDir);
        }
        if (storageDir != null) {
            size += FileSystem2.getInstance().sizeOf(storageDir);
        }
        return size;
    }

    public static abstract class ClearTask implements Runnable {
        private String key;
        /**
         * Cutoff timestamp in epoch milliseconds; -1 means no cutoff, so run takes the
         * delete-everything branch.
         */
        private long keep = -1;
        private String tag;

        public abstract void onCleared();

        public ClearTask(String key) {
            this.key = key;
        }

        /**
         * maxAge is given in days; when positive, only files older than that are deleted.
         */
        public void setMaxAge(String keepStr, float maxAge) {
            this.tag = keepStr;
            if (maxAge > 0.0f) {
                // For example, maxAge 1.5 gives 1.5 × 86,400,000 = 129,600,000 ms, so keep is now
                // minus a day and a half; a zero or negative maxAge leaves keep at -1.
                this.keep = System.currentTimeMillis() - ((long) (maxAge * 86400000L));
            }
        }

        public final void start() {
            if (!AppCache.isCleaning()) {
                StringBuilder threadName = new StringBuilder("Evdavex-AppCacheClear-");
                threadName.append(CacheKeys.nextId());
                new Thread(this, threadName.toString()).start();
            }
        }

        @Override
        public void run() {
            // The flag is a plain static field set here on the worker thread, so a second start
            // racing this line can still start another thread.
            AppCache.setCleaning(true);
            Context appContext = WebviewManager.requireInstance().getAppContext();
            File cacheDir = appContext.getCacheDir();
            if (cacheDir != null) {
                if (this.keep > 0) {
                    UZCoreUtil.delete(cacheDir, this.keep);
                } else {
                    UZCoreUtil.delete(cacheDir);
                }
            }
            File extCacheDir = appContext.getExternalCacheDir();
            if (extCacheDir != null) {
                if (this.keep > 0) {
                    UZCoreUtil.delete(extCacheDir, this.keep);
                } else {
                    UZCoreUtil.delete(extCacheDir);
                }
            }
            ImageLoader.setCacheLimit(this.keep);
            String str = this.key;
            if (str != null) {
                FileSystem2.getInstance().clearFiles(str, this.keep);
            }
            // onCleared runs on the worker thread before the flag is reset, so isCleaning still
            // reports true during the callback.
            onCleared();
            AppCache.setCleaning(false);
        }
    }
}
