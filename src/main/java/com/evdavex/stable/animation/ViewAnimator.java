/*
 * Wraps one ObjectAnimator that drives a single View. Setters pass timing, repeat and easing
 * straight to the animator, while each add* call appends a PropertyValuesHolder to a list that
 * start() installs as the animator's values. The target is looked up by id in the context's object
 * store. start() also looks up the script object registered for this animator and attaches a
 * listener that fires "complete" on it when the run ends. The holder list only grows, so holders
 * added before an earlier start are applied again on the next one.
 */
package com.evdavex.stable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.transition.InterpolatorFactory;
import com.evdavex.stable.script.ScriptObject;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private final ObjectAnimator animator;
    /**
     * Kept alongside the animator's own target so the view set by id is held here as well.
     */
    private View target;
    private final ModuleContext environment;
    /**
     * Collected end values, one per add* call; only read in start().
     */
    private final List<PropertyValuesHolder> holders;


    /**
     * Relays the platform end callback to the script object captured at start().
     */
    private static class CompleteListener extends AnimatorListenerAdapter {

        private final ScriptObject callback;

        public CompleteListener(ScriptObject callback) {
            this.callback = callback;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            callback.fireEvent("complete", null);
        }
    }

    public ViewAnimator(ModuleContext environment) {
        this.animator = new ObjectAnimator();
        this.holders = new ArrayList<PropertyValuesHolder>();
        this.environment = environment;
    }

    public void setTarget(View target) {
        this.target = target;
        animator.setTarget(target);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setTargetById(String id) {
        setTarget(environment.getObjectStore().getObject(id, View.class));
    }

    public void addRotationY(float angle) {
        holders.add(createHolder(View.ROTATION_Y, angle));
    }

    public void addScaleX(float scale) {
        holders.add(createHolder(View.SCALE_X, scale));
    }

    public void addScaleY(float scale) {
        holders.add(createHolder(View.SCALE_Y, scale));
    }

    public void addTranslationX(float distance) {
        holders.add(createHolder(View.TRANSLATION_X, distance));
    }

    public void addTranslationY(float distance) {
        holders.add(createHolder(View.TRANSLATION_Y, distance));
    }

    public void addTranslationZ(float distance) {
        // View.TRANSLATION_Z exists only from API 21, so on older devices the value is dropped and
        // no holder is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holders.add(createHolder(View.TRANSLATION_Z, distance));
        }
    }

    public void setInterpolator(String name) {
        animator.setInterpolator(createInterpolator(name));
    }

    public void setStartDelay(long delay) {
        animator.setStartDelay(delay);
    }

    public void addRotation(float angle) {
        holders.add(createHolder(View.ROTATION, angle));
    }

    public void addRotationX(float angle) {
        holders.add(createHolder(View.ROTATION_X, angle));
    }

    public void setRepeatReverse(boolean reverse) {
        // The mode only has an effect when the repeat count is above zero.
        if (reverse) {
            animator.setRepeatMode(ObjectAnimator.REVERSE);
        } else {
            animator.setRepeatMode(ObjectAnimator.RESTART);
        }
    }

    public void start() {
        ScriptObject callback = environment.getObjectStore().typeOf(this);
        // setValues installs every holder collected so far, including those from earlier starts.
        animator.setValues(holders.toArray(new PropertyValuesHolder[holders.size()]));
        // The previous listener is replaced on every start, so each run sends one complete event.
        animator.removeAllListeners();
        animator.addListener(new CompleteListener(callback));
        animator.start();
    }

    public void setRepeatCount(Integer count) {
        // The Integer is unboxed, so a null count throws a NullPointerException.
        animator.setRepeatCount(count);
    }

    public void addAlpha(float alpha) {
        holders.add(createHolder(View.ALPHA, alpha));
    }

    PropertyValuesHolder createHolder(Property<View, Float> property, float value) {
        // A holder with one value animates from the property's current value to this value.
        return PropertyValuesHolder.ofFloat(property, value);
    }

    public void cancel() {
        animator.cancel();
    }

    private Interpolator createInterpolator(String name) {
        return InterpolatorFactory.create(name);
    }

}
