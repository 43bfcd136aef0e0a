/*
 * Keeps one process-wide index of image files stored under a root directory's "disk" folder, keyed
 * by IoUtils.toStringSafe of the caller's key. getInstance keeps a single instance: a request for
 * a different root trims the old one and replaces it. The inner FileLruCache starts a background
 * scan on construction and after any positive trim, recording each file, and any thumb/ sibling,
 * as a CacheEntry. While that scan runs, lookups read the file directly instead of the index. put
 * only updates the in-memory index and does not touch the disk.
 */
package com.evdavex.stable.image2;

import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.LruCache;
import com.evdavex.stable.util.StringUtils;

import java.io.File;

class FileDiskCache implements ImageLoader2.DiskCache {
    private static FileDiskCache instance;
    private String rootDir;
    private String cacheDir;
    private FileLruCache diskLru;

    private FileDiskCache(String rootDir) {
        this.rootDir = rootDir;
        // The trailing separator lets getFilePath append a safe key directly.
        this.cacheDir = new File(rootDir, "disk").getAbsolutePath() + File.separator;
        this.diskLru = new FileLruCache(rootDir);
        // Any previous instance is trimmed with a positive amount, which clears its index and
        // starts a rescan, before this one takes its place.
        if (instance != null) {
            instance.trim(100L);
            instance = null;
        }
        instance = this;
    }

    private boolean isSameRoot(String rootDir) {
        return this.rootDir.equals(rootDir);
    }

    /**
     * Synchronized, so concurrent callers asking for the same root get the same object.
     */
    static final synchronized FileDiskCache getInstance(String rootDir) {
        if (instance != null) {
            if (instance.isSameRoot(rootDir)) {
                return instance;
            }
            instance.trim(100L);
        }
        instance = new FileDiskCache(rootDir);
        return instance;
    }

    @Override
    public CacheEntry get(String key) {
        return this.diskLru.loadEntry(key);
    }

    @Override
    public String getFilePath(String key) {
        // Uses the same toStringSafe transform as the index, so a file written to this path is
        // found later by get under the same key.
        return this.cacheDir + IoUtils.toStringSafe(key);
    }

    @Override
    public void put(String key, CacheEntry cacheEntry) {
        this.diskLru.storeEntry(key, cacheEntry);
    }

    @Override
    public void trim(long j) {
        this.diskLru.trimCache(j);
    }

    /**
     * Example: .../disk/abc has its thumbnail at .../disk/thumb/abc.
     */
    static File getThumbFile(File file) {
        String name = file.getName();
        return new File(file.getParent() + "/thumb/" + name);
    }

    private class FileLruCache extends LruCache<String, CacheEntry> {
        /**
         * True from just before a scan thread starts until that scan finishes.
         */
        private boolean initialized;

        private boolean isInitialized() {
            return this.initialized;
        }

        private CacheEntry loadEntry(String key) {
            if (key == null) {
                return null;
            }
            String safeKey = IoUtils.toStringSafe(key);
            // While the disk scan runs, entries are read straight from the files
            if (isInitialized()) {
                return loadFromFile(safeKey, new File(FileDiskCache.this.cacheDir, safeKey));
            }
            return (CacheEntry) get(safeKey);
        }

        private void initAsync(String rootDir) {
            // Set before the thread starts, so lookups made right after construction already
            // bypass the still-empty index.
            setInitialized(true);
            new Thread("Acme-InitImageDiskCache-" + CacheKeys.nextId()) {
                @Override
                public void run() {
                    FileLruCache.this.scanDiskFiles();
                    FileLruCache.this.setInitialized(false);
                }
            }.start();
        }

        private FileLruCache(String rootDir) {
            super(Integer.MAX_VALUE);
            initAsync(rootDir);
        }

        /**
         * A missing folder is created and left empty. Subdirectories, such as thumb, are skipped,
         * so thumbnails are never indexed as entries of their own.
         */
        private void scanDiskFiles() {
            File file = new File(FileDiskCache.this.cacheDir);
            if (file.exists()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    if (listFiles.length != 0) {
                        for (File file2 : listFiles) {
                            if (!file2.isDirectory()) {
                                String name = file2.getName();
                                if (!StringUtils.isEmpty(name)) {
                                    loadFromFile(name, file2);
                                }
                            }
                        }
                    }
                }
            } else {
                file.mkdirs();
            }
        }

        @Override
        protected int sizeOf(String key, CacheEntry cacheEntry) {
            if (cacheEntry == null) {
                return 0;
            }
            return cacheEntry.getSize();
        }

        private void setInitialized(boolean initialized) {
            this.initialized = initialized;
        }

        private CacheEntry storeEntry(String key, CacheEntry cacheEntry) {
            put(IoUtils.toStringSafe(key), cacheEntry);
            return cacheEntry;
        }

        /**
         * Only the sign of j matters: everything is evicted, and a positive j then rebuilds the
         * index from disk, while zero or a negative value leaves it empty.
         */
        private void trimCache(long j) {
            evictAll();
            if (j > 0) {
                initAsync(FileDiskCache.this.rootDir);
            }
        }

        /**
         * Synchronized, so the scan thread and direct lookups do not interleave. A missing file
         * returns null and leaves the index unchanged; the entry gets a path, a modification time
         * and a thumbPath only when a thumbnail exists.
         */
        private synchronized CacheEntry loadFromFile(String key, File file) {
            if (!file.exists()) {
                return null;
            }
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.filePath = file.getAbsolutePath();
            cacheEntry.lastModified = file.lastModified();
            File thumbFile = FileDiskCache.getThumbFile(file);
            if (thumbFile.exists()) {
                cacheEntry.thumbPath = thumbFile.getAbsolutePath();
            }
            put(key, cacheEntry);
            return cacheEntry;
        }
    }
}
