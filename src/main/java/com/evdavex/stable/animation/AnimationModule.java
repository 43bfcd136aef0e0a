/*
 * Binds script-side "animation" objects to ViewAnimator instances, both when one is created and
 * when its attributes are updated later. Both paths run the option map through applyOptions, which
 * sends timing and target keys to the animator's setters. The nested "properties" map goes down
 * through applyProperties and applyTransform, where each known key adds one property holder.
 * Translations are converted from dp to px and rotations from radians to degrees before they reach
 * the animator. callMethod lets script start or cancel the animation.
 */
package com.evdavex.stable.animation;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.AttributeBinder;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.script.JsEmitter;

public class AnimationModule extends AttributeBinder<ViewAnimator> {
    private final ModuleContext environment;

    public AnimationModule(ModuleContext engine) {
        environment = engine;
    }

    /**
     * Keys are handled in the map's iteration order and unknown keys are skipped. Each key appends
     * a holder and nothing is replaced, so applying the same transform twice adds two holders for
     * that property.
     */
    private void applyTransform(ViewAnimator object, JsonMap map) {
        for(String key : map.keySet()) {
            switch (key) {
                case "translateX":
                    // Values arrive in dp and StyleResolver turns them into pixels, so script
                    // sizes follow the screen density.
                    object.addTranslationX(toPx(map.getFloat("translateX")));
                    break;
                case "translateY":
                    object.addTranslationY(toPx(map.getFloat("translateY")));
                    break;
                case "scaleX":
                    object.addScaleX(map.getFloat("scaleX"));
                    break;
                case "scaleY":
                    object.addScaleY(map.getFloat("scaleY"));
                    break;
                case "rotate":
                    // Script angles are radians; a value of 1.5708 reaches the animator as about
                    // 90 degrees.
                    object.addRotation(toDegrees(map.getFloat("rotate")));
                    break;
                case "rotateX":
                    object.addRotationX(toDegrees(map.getFloat("rotateX")));
                    break;
                case "rotateY":
                    object.addRotationY(toDegrees(map.getFloat("rotateY")));
                    break;
                case "translateZ":
                    object.addTranslationZ(toPx(map.getFloat("translateZ")));
                    break;
            }
        }
    }

    @Override
    public ViewAnimator create(String ref, JsonMap args) {
        // The animator shares the module context, which it uses to find its target view and its
        // script object.
        ViewAnimator object = new ViewAnimator(environment);
        applyOptions(object, args);
        return object;

    }

    private void applyOptions(ViewAnimator object, JsonMap args) {
        // Holders are only handed to the animator in start(), so "properties" may come before or
        // after "target" in the map.
        for(String key : args.keySet()) {
            switch (key) {
                case "target":
                    object.setTargetById(args.getString("target"));
                    break;
                case "repeat":
                    object.setRepeatCount(args.getInteger("repeat"));
                    break;
                case "reverse":
                    object.setRepeatReverse(args.getBoolean("reverse"));
                    break;
                case "duration":
                    object.setDuration(args.getLong("duration"));
                    break;
                case "easing":
                    object.setInterpolator(args.getString("easing"));
                    break;
                case "delay":
                    object.setStartDelay(args.getLong("delay"));
                    break;
                case "properties":
                    applyProperties(object, args.getMap("properties"));
                    break;
            }
        }
    }

    @Override
    public void applyAttributes(String ref, ViewAnimator object, JsonMap args) {
        // Updating uses the same dispatch as creation; previously added property holders stay, and
        // new ones are appended.
        applyOptions(object, args);
    }

    private void applyProperties(ViewAnimator object, JsonMap map) {
        for(String key : map.keySet()) {
            switch (key) {
                case "transform":
                    applyTransform(object, map.getMap("transform"));
                    break;
                case "opacity":
                    object.addAlpha(map.getFloat("opacity"));
                    break;
            }
        }
    }

    private float toPx(float dp) {
        return StyleResolver.floatToPx(dp);
    }

    @Override
    public Object callMethod(ViewAnimator object, String method, JsonMap args, JsEmitter invocation) {
        // Any other method name does nothing, and every call returns null to the script.
        switch (method) {
            case "start":
                object.start();
                break;
            case "cancel":
                object.cancel();
                break;
        }
        return null;
    }

    @Override
    public String getName() {
        return "animation";
    }

    /**
     * Worked example: Math.PI / 2 gives (1.5708 * 180 / 3.14159) = 90.
     */
    private float toDegrees(float radians) {
        return (float) (radians * 180 / Math.PI);
    }

}
