package com.evdavex.stable.html;

import android.graphics.drawable.Drawable;

/**
 * Fetches the images of rendered HTML; the result reaches the callback once loaded.
 */
public interface ImageLoader {

    interface ImageCallback {
        void onLoaded(Drawable image);

        void onFailed();
    }

    void load(String url, ImageCallback callback);

    /**
     * The widest an image may be drawn; wider images are scaled down to it.
     */
    int getMaxWidth();
}
