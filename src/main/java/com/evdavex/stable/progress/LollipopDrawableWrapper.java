package com.evdavex.stable.progress;

import android.graphics.drawable.Drawable;

/**
 * The wrapper used on API 21 and 22.
 */
class LollipopDrawableWrapper extends CompatDrawableWrapper {

    LollipopDrawableWrapper(Drawable wrapped) {
        super(wrapped);
    }
}
