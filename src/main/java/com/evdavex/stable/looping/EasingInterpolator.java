/*
 * Maps animation progress from 0 to 1 through one of five easing curves, chosen by an Easing value
 * that can be replaced at runtime. parseEasing turns the attribute names into Easing values, and
 * unknown names fall back to DEFAULT.
 */
package com.evdavex.stable.looping;

import android.view.animation.LinearInterpolator;

public class EasingInterpolator extends LinearInterpolator {

    /**
     * EasingType类型
     */
    private Easing easing;

    public EasingInterpolator(Easing easing) {
        this.easing = easing;
    }

    public void setEasing(Easing easing) {
        this.easing = easing;
    }

    @Override
    public float getInterpolation(float input) {
        switch (easing) {
            case EASE_IN_OUT_CUBIC:
                // Gives a half-cosine curve. At input 0 the cosine of π is -1, so the result is 0.
                // At 0.5 the cosine of 1.5π is 0, so the result is 0.5. At 1 the cosine of 2π is
                // 1, so the result is 1.
                return (float) (Math.cos((input + 1.0f) * Math.PI) / 2.0) + 0.5f;
            case EASE_IN_CUBIC:
                // A factor of 1 gives input squared, and any other factor gives input raised to
                // 2·factor. Every constant is declared with factor 1.
                if (easing.factor == 1.0f)
                    return input * input;
                return (float) Math.pow(input, easing.factor * 2);
            case EASE_OUT_CUBIC:
                if (easing.factor == 1.0f) {
                    float f = 1.0f - input;
                    return 1.0f - (f * f);
                }
                return (float) (1.0f - Math.pow(1.0f - input, easing.factor * 2.0f));
            case LINEAR:
                return input;
            case DEFAULT:
            default:
                // ease-out quintic curve
                return 1.0f + (--input) * input * input * input * input;
        }
    }


    /**
     * 缓动类型
     * Easing curve types
     */
    public enum Easing {
        /**
         * 默认模式
         */
        DEFAULT(1f),
        /**
         * 线性模式
         */
        LINEAR(1f),
        /**
         * 由慢到快
         */
        EASE_IN_CUBIC(1f),
        /**
         * 由快到慢
         */
        EASE_OUT_CUBIC(1f),
        /**
         * 由慢到快再到慢
         */
        EASE_IN_OUT_CUBIC(1f);

        private final float factor;

        Easing(float factor){
            this.factor = factor;
        }


    }

    /**
     * 将value转成动画效果
     *
     * @param value 类型
     * @return 类型
     */
    public static final Easing parseEasing(String value) {
        // A null value would throw NullPointerException from the string switch.
        switch (value) {
            case "linear":
                return Easing.LINEAR;
            case "easeInCubic":
                return Easing.EASE_IN_CUBIC;
            case "easeOutCubic":
                return Easing.EASE_OUT_CUBIC;
            case "easeInOutCubic":
                return Easing.EASE_IN_OUT_CUBIC;
            default:
                return Easing.DEFAULT;
        }
    }

}
