/*
 * Stand-in for the flex layout library the engine names (com.apicloud.third.yoga), whose real
 * build needs an Android-only native library. Own code with the members layout.FlexView and
 * flex.YogaViewGroup call; YogaNode does a plain flex layout in Java.
 */
package com.apicloud.third.yoga;

public enum YogaAlign {
    AUTO(0),
    FLEX_START(1),
    CENTER(2),
    FLEX_END(3),
    STRETCH(4),
    BASELINE(5),
    SPACE_BETWEEN(6),
    SPACE_AROUND(7);

    private final int value;

    YogaAlign(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public static YogaAlign fromInt(int value) {
        for (YogaAlign item : values()) {
            if (item.value == value) return item;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
