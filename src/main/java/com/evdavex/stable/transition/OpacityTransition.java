package com.evdavex.stable.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a change of a view's opacity.
 */
public class OpacityTransition extends Transition {

    private static final String ALPHA = "evdavex:opacity:alpha";
    private static final String[] PROPERTIES = {ALPHA};

    public String getKey() {
        return "opacity";
    }

    @Override
    public String[] getTransitionProperties() {
        return PROPERTIES;
    }

    @Override
    public void captureStartValues(TransitionValues values) {
        values.values.put(ALPHA, values.view.getAlpha());
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        values.values.put(ALPHA, values.view.getAlpha());
    }

    @Override
    public Animator createAnimator(ViewGroup root, TransitionValues start, TransitionValues end) {
        if (start == null || end == null) return null;
        float from = (Float) start.values.get(ALPHA);
        float to = (Float) end.values.get(ALPHA);
        if (from == to) return null;
        end.view.setAlpha(from);
        return ObjectAnimator.ofFloat(end.view, View.ALPHA, from, to);
    }
}
