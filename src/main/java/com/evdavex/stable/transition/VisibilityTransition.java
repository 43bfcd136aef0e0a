package com.evdavex.stable.transition;

import android.transition.Fade;

/**
 * Fades views in and out when their visibility changes.
 */
public class VisibilityTransition extends Fade {

    public String getKey() {
        return "visibility";
    }
}
