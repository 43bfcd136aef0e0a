/*
 * Adapts Animation.AnimationListener so subclasses implement only onEnd, which runs when the
 * animation ends; start and repeat callbacks are final no-ops.
 */
package com.evdavex.stable.animation2;

import android.view.animation.Animation;

public abstract class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        onEnd();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    public abstract void onEnd();
}
