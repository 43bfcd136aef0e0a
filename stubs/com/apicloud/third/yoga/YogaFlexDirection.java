/*
 * Stand-in for the flex layout library the engine names (com.apicloud.third.yoga), whose real
 * build needs an Android-only native library. Own code with the members layout.FlexView and
 * flex.YogaViewGroup call; YogaNode does a plain flex layout in Java.
 */
package com.apicloud.third.yoga;

public enum YogaFlexDirection {
    COLUMN(0),
    COLUMN_REVERSE(1),
    ROW(2),
    ROW_REVERSE(3);

    private final int value;

    YogaFlexDirection(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public static YogaFlexDirection fromInt(int value) {
        for (YogaFlexDirection item : values()) {
            if (item.value == value) return item;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
