/*
 * Reports whether external storage can be used, and its free and total bytes, as an enum of status
 * codes with descriptions. checkState first maps the mount state from StoragePaths. It then probes
 * the root returned by getStoragePath, a lazily cached path that the size methods also use. The
 * path checks fall back on checkState when given a null argument.
 */
package com.evdavex.stable.storage2;

import android.os.Build;
import android.os.StatFs;

import com.evdavex.stable.device.StoragePaths;
import com.evdavex.stable.util.PathUtils;

import java.io.File;

public enum StorageState {
    NORMAL(0, "正常访问"),
    UNAVAILABLE(-1, "无法访问 SD 卡"),
    PREPARING(-2, "正在准备 USB 存储设备..."),
    UNKNOWN_SIZE(-3, "存储空间不足"),
    NO_PERMISSION(-4, "需要读写手机存储权限");

    /**
     * Filled on the first getStoragePath call and reused after that, so a later change of storage
     * root is not picked up.
     */
    private static String cachedPath = null;
    private final String description;
    private final int code;

    private StorageState(int code, String description) {
        this.description = description;
        this.code = code;
    }

    public static boolean isAvailable() {
        return NORMAL == checkState();
    }

    /**
     * A "checking" state gives PREPARING, and any other non-mounted state gives UNAVAILABLE. Only
     * a mounted root that is a directory is probed, and read access or write access alone is
     * enough for NORMAL.
     */
    public static StorageState checkState() {
        String str = StoragePaths.getStorageState();
        if ("checking".equals(str)) {
            return PREPARING;
        }
        if (!"mounted".equals(str)) {
            return UNAVAILABLE;
        }
        File file = new File(getStoragePath());
        if (!file.isDirectory()) {
            return UNAVAILABLE;
        }
        if (file.canWrite() || file.canRead()) {
            return NORMAL;
        }
        return NO_PERMISSION;
    }

    /**
     * On any exception this returns -3, the UNKNOWN_SIZE code, so a negative result means the size
     * could not be read. getTotalBytes behaves the same way.
     */
    public static long getAvailableBytes() {
        try {
            StatFs statFs = new StatFs(getStoragePath());
            if (Build.VERSION.SDK_INT >= 18) {
                return statFs.getAvailableBytes();
            }
            // The helpers return long, so block size times block count is multiplied in long
            // rather than int.
            return getBlockSize(statFs) * getAvailableBlocks(statFs);
        } catch (Exception e) {
            e.printStackTrace();
            return (long) UNKNOWN_SIZE.getCode();
        }
    }

    public static String getStoragePath() {
        if (cachedPath == null) {
            cachedPath = StoragePaths.getExternalStorageRoot().getAbsolutePath();
        }
        return cachedPath;
    }

    public static long getTotalBytes() {
        try {
            StatFs statFs = new StatFs(getStoragePath());
            if (Build.VERSION.SDK_INT >= 18) {
                return statFs.getTotalBytes();
            }
            return getBlockSize(statFs) * getBlockCount(statFs);
        } catch (Exception e) {
            e.printStackTrace();
            return (long) UNKNOWN_SIZE.getCode();
        }
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getCode() {
        return this.code;
    }

    private static long getBlockSize(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= 18) {
            return statFs.getBlockSizeLong();
        }
        return (long) statFs.getBlockSize();
    }

    private static long getAvailableBlocks(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= 18) {
            return statFs.getAvailableBlocksLong();
        }
        return (long) statFs.getAvailableBlocks();
    }

    private static long getBlockCount(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= 18) {
            return statFs.getBlockCountLong();
        }
        return (long) statFs.getBlockCount();
    }

    public static boolean isPathAccessible(String str) {
        if (str == null) {
            return isAvailable();
        }
        if (PathUtils.containsAppDomain(str)) {
            return true;
        }
        if (PathUtils.containsCachedDir(str)) {
            return isAvailable();
        }
        return isFileAccessible(new File(str.replaceFirst("file://", "")));
    }

    public static boolean isFileAccessible(File file) {
        if (file == null) {
            return isAvailable();
        }
        // For anything that is not a regular file, check its parent directory
        if (!file.isFile()) {
            file = file.getParentFile();
        }
        return file.canWrite() || file.canRead();
    }
}
