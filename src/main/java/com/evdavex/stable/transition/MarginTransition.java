package com.evdavex.stable.transition;

import android.transition.ChangeBounds;

/**
 * Animates the bounds of views whose margins changed.
 */
public class MarginTransition extends ChangeBounds {

    public String getKey() {
        return "margin";
    }
}
