package com.evdavex.stable.dialog3;

import android.view.animation.Animation;

/**
 * Animation listener that only needs the end event; start and repeat are final no-ops.
 */
abstract class AnimationEndListener implements Animation.AnimationListener {
    public abstract void onAnimationDone();

    @Override
    public final void onAnimationEnd(Animation animation) {
        onAnimationDone();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }
}
