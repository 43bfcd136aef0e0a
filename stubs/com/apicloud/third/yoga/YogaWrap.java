/*
 * Stand-in for the flex layout library the engine names (com.apicloud.third.yoga), whose real
 * build needs an Android-only native library. Own code with the members layout.FlexView and
 * flex.YogaViewGroup call; YogaNode does a plain flex layout in Java.
 */
package com.apicloud.third.yoga;

public enum YogaWrap {
    NO_WRAP(0),
    WRAP(1),
    WRAP_REVERSE(2);

    private final int value;

    YogaWrap(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public static YogaWrap fromInt(int value) {
        for (YogaWrap item : values()) {
            if (item.value == value) return item;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
