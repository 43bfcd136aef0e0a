/*
 * Animates a view's translation, rotation and scale between the start and end scenes of a
 * Transition. captureValues records each property under its own key, plus a TransformValues
 * snapshot, for both scenes. createAnimator puts the view into its end snapshot and rewinds only
 * the properties that differ to their start values. It then returns an AnimatorSet of
 * ObjectAnimators that run together, and that restores the full end snapshot when the set ends or
 * resumes. getKey supplies the "transform" name that InterpolatorFactory registers it under.
 */
package com.evdavex.stable.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;

/**
 * 变换动画
 */
public class TransformTransition extends Transition {

    public String getKey() {
        return "transform";
    }

    /**
     * Keys into TransitionValues.values: stTransform holds the whole TransformValues, and each of
     * the others holds a single Float.
     */
    private static final String stTransform = "android:changeTransform:transforms";
    private static final String stTransitionRotate = "android:rotate:rotation";
    private static final String stRotateX = "android:rotate:x";
    private static final String stRotateY = "android:rotate:y";

    private static final String stTransitionTranslateX = "android:translation:x";
    private static final String stTransitionTranslateY = "android:translation:y";

    private static final String stTransitionScaleX = "android:scale:x";
    private static final String stTransitionScaleY = "android:scale:y";

    /**
     * Returned by getTransitionProperties. The framework compares these keys between the start and
     * end values to decide whether the view changed at all, and that comparison uses
     * TransformValues.equals.
     */
    private static final String[] PROPERTIES = {
            stTransform,
            stTransitionRotate,
            stRotateX,
            stRotateY,
            stTransitionTranslateX,
            stTransitionTranslateY,
            stTransitionScaleX,
            stTransitionScaleY
    };

    /**
     * Snapshot of all eight transform properties, including translationZ, which createAnimator
     * does not animate but apply restores.
     */
    private static class TransformValues {
        public final float translationX;
        public final float translationY;
        public final float translationZ;
        public final float scaleX;
        public final float scaleY;
        public final float rotationX;
        public final float rotationY;
        public final float rotation;

        public TransformValues(View view) {
            translationX = view.getTranslationX();
            translationY = view.getTranslationY();
            translationZ = view.getTranslationZ();
            scaleX = view.getScaleX();
            scaleY = view.getScaleY();
            rotationX = view.getRotationX();
            rotationY = view.getRotationY();
            rotation = view.getRotation();
        }

        public void apply(View view) {
            setViewState(view, translationX, translationY, translationZ,
                    scaleX, scaleY, rotationX, rotationY, rotation);
        }

        @Override
        public boolean equals(Object that) {
            // Equal only when all eight floats match exactly. Any argument that is not a
            // TransformValues, null included, gives false.
            if (!(that instanceof TransformValues)) return false;
            TransformValues thatValues = (TransformValues) that;
            return thatValues.translationX == translationX &&
                    thatValues.translationY == translationY &&
                    thatValues.translationZ == translationZ &&
                    thatValues.scaleX == scaleX &&
                    thatValues.scaleY == scaleY &&
                    thatValues.rotationX == rotationX &&
                    thatValues.rotationY == rotationY &&
                    thatValues.rotation == rotation;
        }
    }

    @Override
    public void captureEndValues(TransitionValues tv) {
        captureValues(tv);
    }

    @Override
    public void captureStartValues(TransitionValues tv) {
        captureValues(tv);
    }

    @Override
    public Animator createAnimator(final ViewGroup sceneRoot, TransitionValues startValues,
                                   TransitionValues endValues) {
        // A view present in only one scene, because it is appearing or disappearing, gets no
        // transform animation.
        if (startValues == null || endValues == null) {
            return null;
        }
        final TransformValues endTransformValues = (TransformValues) endValues.values.get(stTransform);
        final View view = endValues.view;
        // Applies the captured end state first, then sets each property that changes back to its
        // start value. Properties that do not change keep their captured end value.
        endTransformValues.apply(view);

        float startX = (Float) startValues.values.get(stTransitionTranslateX);
        float startY = (Float) startValues.values.get(stTransitionTranslateY);
        float startR = (Float) startValues.values.get(stTransitionRotate);
        float startRX = (Float) startValues.values.get(stRotateX);
        float startRY = (Float) startValues.values.get(stRotateY);
        float startSX = (Float) startValues.values.get(stTransitionScaleX);
        Map<String, Object> startMap = startValues.values;
        float startSY = (Float) startMap.get(stTransitionScaleY);

        float endX = (Float) endValues.values.get(stTransitionTranslateX);
        float endY = (Float) endValues.values.get(stTransitionTranslateY);
        float endR = (Float) endValues.values.get(stTransitionRotate);
        float endRX = (Float) endValues.values.get(stRotateX);
        float endRY = (Float) endValues.values.get(stRotateY);
        float endSX = (Float) endValues.values.get(stTransitionScaleX);
        float endSY = (Float) endValues.values.get(stTransitionScaleY);


        ArrayList<Animator> animators = new ArrayList<>();

        // Example: translationX 0 at the start and 100 at the end puts the view back at 0 and
        // animates from 0 to 100. A rotation of 45 in both scenes adds no animator and stays at 45
        // from the end snapshot.
        if (startX != endX) {
            view.setTranslationX(startX);
            animators.add(ObjectAnimator.ofFloat(view,
                    View.TRANSLATION_X, startX, endX));
        }

        if (startY != endY) {
            view.setTranslationY(startY);
            animators.add(ObjectAnimator.ofFloat(view,
                    View.TRANSLATION_Y, startY, endY));
        }

        if (startR != endR) {
            view.setRotation(startR);
            animators.add(ObjectAnimator.ofFloat(view,
                    View.ROTATION, startR, endR));
        }

        if (startRX != endRX) {
            view.setRotationX(startRX);
            animators.add(ObjectAnimator.ofFloat(view,
                    View.ROTATION_X, startRX, endRX));
        }

        if (startRY != endRY) {
            view.setRotationY(startRY);
            animators.add(ObjectAnimator.ofFloat(view,
                    View.ROTATION_Y, startRY, endRY));
        }

        if (startSX != endSX) {
            view.setScaleX(startSX);
            animators.add(ObjectAnimator.ofFloat(view,
                    View.SCALE_X, startSX, endSX));
        }

        if (startSY != endSY) {
            view.setScaleY(startSY);
            animators.add(ObjectAnimator.ofFloat(view,
                    View.SCALE_Y, startSY, endSY));
        }


        if (animators.size() > 0) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            // One adapter serves as both the end listener and the pause listener. On end, which
            // also follows a cancel, and on resume, it writes the whole end snapshot back.
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endTransformValues.apply(view);
                }

                @Override
                public void onAnimationResume(Animator animation) {
                    endTransformValues.apply(view);
                }
            };

            set.addListener(listener);

            // Registering as a pause listener is what makes onAnimationResume get called.
            set.addPauseListener(listener);

            return set;
        }


        // No property changed, so the framework runs no animator for this view.
        return null;
    }

    @Override
    public String[] getTransitionProperties() {
        return PROPERTIES;
    }

    /**
     * Writes all eight properties in a fixed order; it is used only through TransformValues.apply.
     */
    private static void setViewState(View view, float translationX, float translationY,
                                     float translationZ, float scaleX, float scaleY, float rotationX,
                                     float rotationY, float rotation) {
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        view.setTranslationZ(translationZ);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setRotationX(rotationX);
        view.setRotationY(rotationY);
        view.setRotation(rotation);
    }

    private void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        // GONE views record no values, so their map lacks all of these keys.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        transitionValues.values.put(stTransform, new TransformValues(view));

        float translateX = view.getTranslationX();
        float translateY = view.getTranslationY();
        float rotate = view.getRotation();
        float rotateX = view.getRotationX();
        float rotateY = view.getRotationY();
        float scaleX = view.getScaleX();
        float scaleY = view.getScaleY();


        // The values are boxed to Float here and unboxed in createAnimator.
        transitionValues.values.put(stTransitionRotate, rotate);
        transitionValues.values.put(stRotateX, rotateX);
        transitionValues.values.put(stRotateY, rotateY);

        transitionValues.values.put(stTransitionTranslateX, translateX);
        transitionValues.values.put(stTransitionTranslateY, translateY);

        transitionValues.values.put(stTransitionScaleX, scaleX);
        transitionValues.values.put(stTransitionScaleY, scaleY);
    }
}
