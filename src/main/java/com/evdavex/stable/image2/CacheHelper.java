package com.evdavex.stable.image2;

import android.content.Context;

/**
 * Keys of the image caches.
 */
class CacheHelper {

    /**
     * One key per URL, target size and scale type, so differently sized copies are kept apart.
     */
    static String keyFor(ImageRequest request) {
        return "#W" + request.width + "#H" + request.height
                + "#S" + (request.scaleType == null ? -1 : request.scaleType.ordinal()) + request.url;
    }

    /**
     * Name of the directory the image request queue caches responses in.
     */
    static String defaultName(Context context) {
        return "image_cache";
    }
}
