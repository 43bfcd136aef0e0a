package com.evdavex.stable.transition;

import android.transition.ChangeBounds;

/**
 * Animates the bounds of views whose position (top, left, right, bottom) changed.
 */
public class PositionTransition extends ChangeBounds {

    public String getKey() {
        return "position";
    }
}
