package com.evdavex.stable.transition;

import android.transition.ChangeBounds;

/**
 * Animates the bounds of views whose padding changed.
 */
public class PaddingTransition extends ChangeBounds {

    public String getKey() {
        return "padding";
    }
}
