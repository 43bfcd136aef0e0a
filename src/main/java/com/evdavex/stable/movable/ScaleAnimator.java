/*
 * Wraps a single platform ScaleAnimation for one view. scaleTo builds the animation, setEndAction
 * registers a one-shot callback, and start launches it. scaleTo must be called before start,
 * because start does nothing while no animation exists.
 */
package com.evdavex.stable.movable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ScaleAnimator {

    private final View target;
    private ScaleAnimation animation;
    private Runnable endAction;

    ScaleAnimator(View target) {
        this.target = target;
    }

    final ScaleAnimator scaleTo(float fromX, float toX, float fromY, float toY) {
        // The pivot is the absolute point 0,0, which is the view's top-left corner. The animation
        // lasts 350 ms, and fill-after holds its final state until the end handler clears it.
        animation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        animation.setDuration(350);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs the callback once and drops it, then clears the animation so the view is
                // drawn at its real bounds again.
                if (endAction != null) {
                    endAction.run();
                    endAction = null;
                }
                target.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return this;
    }

    final ScaleAnimator setEndAction(Runnable action) {
        endAction = action;
        return this;
    }

    final void start() {
        if (animation != null) {
            target.startAnimation(animation);
        }
    }
}
