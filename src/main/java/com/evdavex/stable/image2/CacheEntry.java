package com.evdavex.stable.image2;

import java.io.File;

/**
 * An image saved in the disk cache: its URL, file and thumbnail.
 */
public class CacheEntry {
    public String url;
    public String filePath;
    public String thumbPath;
    public long lastModified;

    /**
     * Bytes the file takes, the weight of the entry in the cache index.
     */
    public int getSize() {
        return filePath == null ? 0 : (int) Math.min(Integer.MAX_VALUE, new File(filePath).length());
    }

    /**
     * The file is still there.
     */
    public boolean isValid() {
        return filePath != null && new File(filePath).exists();
    }
}
