package com.evdavex.stable.transition;

import android.transition.ChangeBounds;

/**
 * Animates the bounds of views whose width and height changed.
 */
public class SizeTransition extends ChangeBounds {

    public String getKey() {
        return "size";
    }
}
