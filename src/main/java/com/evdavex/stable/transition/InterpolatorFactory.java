/*
 * Keeps a per-view TransitionSet driven by CSS-style property names. applyProperty maps a name
 * such as "width" or "margin-top" to a transition subclass, and register adds each subclass once
 * per key, applying any stored duration. setDurationValue, setDelayValue and setInterpolatorByName
 * tune the set. The set lives in the view's tag (getTransition). The static apply checks that the
 * view is laid out and that the set is active for the property, then calls
 * TransitionManager.beginDelayedTransition on the view or its parent, so the next layout change
 * animates. endTransition and "none" stop running transitions.
 */
package com.evdavex.stable.transition;

import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.evdavex.stable.R;

import java.util.HashMap;

public class InterpolatorFactory extends TransitionSet {
    /**
     * Set by applying "all"; it makes isActive(p) true for any property name.
     */
    private boolean allTransitions;
    /**
     * Children keyed by their getKey() value. The map ensures each transition is added at most
     * once and answers isActive(p).
     */
    private HashMap<String, Transition> transitions = new HashMap<>();
    /**
     * -1 means no duration has been chosen yet; register copies only a value of 0 or more onto new
     * children.
     */
    private long duration = -1;
    /**
     * Root passed to the last begin call, kept so that endTransition can end the transitions
     * running there.
     */
    private ViewGroup transitionRoot;

    public InterpolatorFactory() {
        super();
        // All children run at the same time rather than one after another.
        this.setOrdering(TransitionSet.ORDERING_TOGETHER);
    }

    public static void apply(View v) {
        apply(v, null);
    }

    private void addSizeTransition() {
        // Six of the eight transitions are added only on API 19 (KitKat) and later; on older
        // devices these properties add nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SizeTransition transition = new SizeTransition();
            transition.setReparent(false);
            register(transition.getKey(), transition);
        }
    }

    private void addMarginTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MarginTransition transition = new MarginTransition();
            transition.setReparent(false);
            register(transition.getKey(), transition);
        }
    }

    /**
     * Used for "none": ends anything running, removes every child and empties the key map.
     */
    private void clearTransitions() {
        endTransition();
        for (Transition t : transitions.values()) {
            removeTransition(t);
        }
        transitions.clear();
    }

    private void addOpacityTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            OpacityTransition transition = new OpacityTransition();
            register(transition.getKey(), transition);
        }
    }

    private void addPaddingTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PaddingTransition transition = new PaddingTransition();
            transition.setReparent(false);
            register(transition.getKey(), transition);
        }
    }

    private void addPositionTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PositionTransition transition = new PositionTransition();
            transition.setReparent(false);
            register(transition.getKey(), transition);
        }
    }

    private void addTransformTransition() {
        // Transform and visibility need API 21; TransformTransition reads translationZ, which
        // exists only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransformTransition transition = new TransformTransition();
            register(transition.getKey(), transition);
        }
    }

    private void addVisibilityTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VisibilityTransition transition = new VisibilityTransition();
            register(transition.getKey(), transition);
        }
    }

    public void endTransition() {
        // TransitionManager.endTransitions exists only from API 23, so below that the method
        // returns early and transitionRoot is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        TransitionManager.endTransitions(transitionRoot);
        transitionRoot = null;
    }

    /**
     * Names not listed in the cases are ignored. A null name throws NullPointerException, because
     * a switch on a String calls its hashCode.
     */
    public void applyProperty(String p) {
        switch (p) {
            case "background-image":
            case "background-size":
            case "background-position":
            case "background-color":
            case "background":
                addBackgroundTransition();
                break;
            case "height":
            case "width":
            case "min-width":
            case "max-width":
            case "min-height":
            case "max-height":
                addSizeTransition();
                break;
            case "padding-top":
            case "padding-bottom":
            case "padding-left":
            case "padding-right":
            case "padding":
                addPaddingTransition();
                break;
            case "all":
                addAllTransitions();
                break;
            case "none":
                clearTransitions();
                break;
            case "position":
            case "top":
            case "bottom":
            case "left":
            case "right":
                addPositionTransition();
                break;
            case "margin-top":
            case "margin-bottom":
            case "margin-left":
            case "margin-right":
            case "margin":
                addMarginTransition();
                break;
            case "opacity":
                addOpacityTransition();
                break;
            case "transform-origin":
            case "transform":
                addTransformTransition();
                break;
            case "visibility":
                addVisibilityTransition();
                break;
        }
    }

    public void setInterpolatorByName(String s) {
        setInterpolator(create(s));
    }

    /**
     * A plain view becomes the target itself, removed first so it is not listed twice, and the
     * transition starts on its parent. A ViewGroup starts the transition on itself with its
     * current targets. A null property skips the per-property check and needs only isActive().
     */
    public static void apply(View v, String property) {
        // 未完成布局或没有父视图时跳过
        if (!v.isLaidOut() || v.getParent() == null) {
            return;
        }
        InterpolatorFactory t = getTransition(v, false);

        // No set on the view means no animation; getTransition is called with false, so it never
        // creates a set here.
        if (t == null || !t.isActive(property)) {
            return;
        }

        ViewGroup group;


        if (!(v instanceof ViewGroup)) {
            t.removeTarget(v);
            t.addTarget(v);
            group = (ViewGroup) v.getParent();
        } else {
            group = (ViewGroup) v;
        }

        t.begin(group);
    }


    /**
     * Also registers opacity, so a background change animates opacity too. If opacity is already
     * present, register skips it.
     */
    private void addBackgroundTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BackgroundTransition transition = new BackgroundTransition();
            register(transition.getKey(), transition);
        }
        addOpacityTransition();
    }

    public void setDurationValue(long value) {
        // Stored for children registered later (see register) and also set on the set itself.
        duration = value;
        setDuration(value);
    }

    /**
     * Example: after applyProperty("transform") and a positive duration, isActive("transform") is
     * true. isActive("opacity") stays false unless "all" was applied.
     */
    public boolean isActive(String p) {
        if (p == null) {
            return isActive();
        }
        return isActive() && (allTransitions || transitions.containsKey(p));
    }

    /**
     * beginDelayedTransition captures the current state of root now and animates toward the state
     * after the next layout pass.
     */
    public void begin(ViewGroup root) {
        transitionRoot = root;
        TransitionManager.beginDelayedTransition(root, this);
    }

    public void setDelayValue(long value) {
        setStartDelay(value);
    }

    public static InterpolatorFactory getTransition(View v, boolean shouldCreate) {
        InterpolatorFactory transition = (InterpolatorFactory) v.getTag(R.id.absolute_parent);
        if (transition == null && shouldCreate) {
            transition = new InterpolatorFactory();
            v.setTag(R.id.absolute_parent, transition);
        }
        return transition;
    }

    /**
     * "ease" and "ease-in-out" both give AccelerateDecelerateInterpolator. Unknown names return
     * null, which setInterpolatorByName passes on to setInterpolator.
     */
    public static Interpolator create(String interpolator) {
        switch (interpolator) {
            case "linear":
                return new LinearInterpolator();
            case "ease":
                return new AccelerateDecelerateInterpolator();
            case "ease-in":
                return new AccelerateInterpolator();
            case "ease-out":
                return new DecelerateInterpolator();
            case "ease-in-out":
                return new AccelerateDecelerateInterpolator();
        }
        return null;
    }

    /**
     * Needs a positive duration and at least one child. A Transition's duration defaults to -1, so
     * nothing animates until setDurationValue gets a value above 0.
     */
    public boolean isActive() {
        return getDuration() > 0 && getTransitionCount() > 0;
    }

    /**
     * Example: setDurationValue(300) followed by applyProperty("transform") gives the new
     * TransformTransition a duration of 300 before it joins the set. A second "transform" is
     * ignored because the key is already present.
     */
    private void register(String key, Transition t) {
        if (!transitions.containsKey(key)) {
            transitions.put(key, t);
            if (duration >= 0 && t.getDuration() != duration) {
                t.setDuration(duration);
            }
            addTransition(t);
        }
    }

    /**
     * Opacity is requested twice, once through addBackgroundTransition and once directly; register
     * keeps the first. allTransitions is set even when the API level kept some transitions out.
     */
    private void addAllTransitions() {
        addPositionTransition();
        addSizeTransition();
        addMarginTransition();
        addPaddingTransition();
        addBackgroundTransition();
        addTransformTransition();
        addVisibilityTransition();
        addOpacityTransition();
        allTransitions = true;
    }
}
