package com.evdavex.stable.boxmodel;

public class ColorUtils {

    /**
     * Two fully transparent colours count as the same whatever their channels.
     */
    public static boolean isSameColor(int a, int b) {
        return a == b || ((a >>> 24) == 0 && (b >>> 24) == 0);
    }
}
