package com.evdavex.stable.transition;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.ViewGroup;

/**
 * Animates a change of the fill colour of a box background (a FillColorProvider).
 */
public class BackgroundTransition extends Transition {

    private static final String COLOR = "evdavex:background:color";
    private static final String[] PROPERTIES = {COLOR};

    public String getKey() {
        return "background";
    }

    @Override
    public String[] getTransitionProperties() {
        return PROPERTIES;
    }

    private static void capture(TransitionValues values) {
        Drawable background = values.view.getBackground();
        if (background instanceof FillColorProvider) {
            values.values.put(COLOR, ((FillColorProvider) background).fillColor());
        }
    }

    @Override
    public void captureStartValues(TransitionValues values) {
        capture(values);
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        capture(values);
    }

    @Override
    public Animator createAnimator(ViewGroup root, TransitionValues start, TransitionValues end) {
        if (start == null || end == null) return null;
        Integer from = (Integer) start.values.get(COLOR);
        Integer to = (Integer) end.values.get(COLOR);
        final Drawable background = end.view.getBackground();
        if (from == null || to == null || from.equals(to) || !(background instanceof FillColorProvider)) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((FillColorProvider) background).applyFillColor((Integer) animation.getAnimatedValue());
                background.invalidateSelf();
            }
        });
        ((FillColorProvider) background).applyFillColor(from);
        return animator;
    }
}
