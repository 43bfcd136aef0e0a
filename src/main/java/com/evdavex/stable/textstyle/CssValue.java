package com.evdavex.stable.textstyle;

import java.util.Arrays;

/**
 * One parsed CSS value: a length or number, a keyword, a fraction (a percent divided by 100), a
 * function such as a gradient, or a list of such values.
 */
public class CssValue {

    /** A number, with or without a length or angle unit. */
    public static final int KIND_LENGTH = 1;
    /** A keyword; its int value is the code DisplayStyles gives it (-12 none, -2 auto...). */
    public static final int KIND_KEYWORD = 2;
    /** A percent, kept as a fraction: 50% is 0.5. */
    public static final int KIND_FRACTION = 3;
    /** Several values separated by spaces or commas. */
    public static final int KIND_LIST = 4;
    /** A function call kept as text, such as linear-gradient(...) or url(...). */
    public static final int KIND_FUNCTION = 5;

    public static final int UNIT_NONE = 0;
    public static final int UNIT_PX = 1;
    public static final int UNIT_VW = 2;
    public static final int UNIT_VH = 3;
    public static final int UNIT_EM = 4;
    public static final int UNIT_DEG = 5;

    private final int unitKind;
    private final int unit;
    private final float value;
    private final String text;
    private final CssValue[] children;

    CssValue(int unitKind, int unit, float value, String text, CssValue[] children) {
        this.unitKind = unitKind;
        this.unit = unit;
        this.value = value;
        this.text = text;
        this.children = children;
    }

    public static CssValue ofPercent(float fraction) {
        return new CssValue(KIND_FRACTION, UNIT_NONE, fraction, null, null);
    }

    static CssValue ofLength(float value, int unit) {
        return new CssValue(KIND_LENGTH, unit, value, null, null);
    }

    static CssValue ofKeyword(int code, String text) {
        return new CssValue(KIND_KEYWORD, UNIT_NONE, code, text, null);
    }

    static CssValue ofFunction(String text) {
        return new CssValue(KIND_FUNCTION, UNIT_NONE, 0, text, null);
    }

    static CssValue ofList(CssValue[] children) {
        return new CssValue(KIND_LIST, UNIT_NONE, 0, null, children);
    }

    public int getUnitKind() {
        return unitKind;
    }

    /**
     * The unit of a length: UNIT_NONE for a bare number, then px, vw, vh, em and deg.
     */
    public int getUnit() {
        return unit;
    }

    public float floatValue() {
        return value;
    }

    public int intValue() {
        return (int) value;
    }

    /**
     * The source text of a keyword or a function.
     */
    public String getText() {
        return text;
    }

    /**
     * The parts of a list; any other value is a list of itself alone.
     */
    public CssValue[] getChildren() {
        return children != null ? children : new CssValue[]{this};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CssValue)) return false;
        CssValue other = (CssValue) o;
        return unitKind == other.unitKind && unit == other.unit && value == other.value
                && (text == null ? other.text == null : text.equals(other.text))
                && Arrays.equals(children, other.children);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * unitKind + unit) + Float.floatToIntBits(value);
    }

    @Override
    public String toString() {
        if (children != null) return Arrays.toString(children);
        if (text != null) return text;
        return unitKind == KIND_FRACTION ? value * 100 + "%" : value + "/" + unit;
    }
}
