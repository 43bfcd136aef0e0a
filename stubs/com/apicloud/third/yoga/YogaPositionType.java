/*
 * Stand-in for the flex layout library the engine names (com.apicloud.third.yoga), whose real
 * build needs an Android-only native library. Own code with the members layout.FlexView and
 * flex.YogaViewGroup call; YogaNode does a plain flex layout in Java.
 */
package com.apicloud.third.yoga;

public enum YogaPositionType {
    STATIC(0),
    RELATIVE(1),
    ABSOLUTE(2);

    private final int value;

    YogaPositionType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public static YogaPositionType fromInt(int value) {
        for (YogaPositionType item : values()) {
            if (item.value == value) return item;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
