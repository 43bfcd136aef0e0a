/*
 * Stand-in for the flex layout library the engine names (com.apicloud.third.yoga), whose real
 * build needs an Android-only native library. Own code with the members layout.FlexView and
 * flex.YogaViewGroup call; YogaNode does a plain flex layout in Java.
 */
package com.apicloud.third.yoga;

public enum YogaJustify {
    FLEX_START(0),
    CENTER(1),
    FLEX_END(2),
    SPACE_BETWEEN(3),
    SPACE_AROUND(4);

    private final int value;

    YogaJustify(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public static YogaJustify fromInt(int value) {
        for (YogaJustify item : values()) {
            if (item.value == value) return item;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
