package com.uzmap.pkg.uzkit;

import com.evdavex.stable.util.IoUtils;

import java.io.InputStream;

/**
 * File helpers of the engine kit.
 */
public final class UZUtility {

    private UZUtility() {
    }

    /**
     * Opens a path, a file:// url (android_asset paths read from the assets) or a content://
     * url; null when it can't be opened.
     */
    public static InputStream guessInputStream(String path) {
        try {
            return IoUtils.openStream(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean unzip(String zipFile, String outDir) {
        return IoUtils.unzip(zipFile, outDir);
    }
}
