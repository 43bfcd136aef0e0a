/*
 * Stand-in for the flex layout library the engine names (com.apicloud.third.yoga), whose real
 * build needs an Android-only native library. Own code with the members layout.FlexView and
 * flex.YogaViewGroup call; YogaNode does a plain flex layout in Java.
 */
package com.apicloud.third.yoga;

/**
 * A style length: a number of points, a percent of the owner, auto, or undefined.
 */
public class YogaValue {

    static final YogaValue UNDEFINED = new YogaValue(Float.NaN, YogaUnit.UNDEFINED);
    static final YogaValue AUTO = new YogaValue(Float.NaN, YogaUnit.AUTO);

    public final float value;
    public final YogaUnit unit;

    public YogaValue(float value, YogaUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    @Override
    public String toString() {
        switch (unit) {
            case POINT:
                return Float.toString(value);
            case PERCENT:
                return value + "%";
            case AUTO:
                return "auto";
            default:
                return "undefined";
        }
    }
}
