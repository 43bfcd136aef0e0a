package com.evdavex.stable.flex;

import com.apicloud.third.yoga.YogaAlign;
import com.apicloud.third.yoga.YogaDisplay;
import com.apicloud.third.yoga.YogaEdge;
import com.apicloud.third.yoga.YogaFlexDirection;
import com.apicloud.third.yoga.YogaJustify;
import com.apicloud.third.yoga.YogaOverflow;
import com.apicloud.third.yoga.YogaPositionType;
import com.apicloud.third.yoga.YogaUnit;
import com.apicloud.third.yoga.YogaValue;
import com.apicloud.third.yoga.YogaWrap;

/**
 * Maps the int style codes of the style handlers onto the layout library's values.
 */
public class StyleParser {

    /** row 0, row-reverse 1, column 2, column-reverse 3. */
    public static YogaFlexDirection toFlexDirection(int code) {
        switch (code) {
            case 1:
                return YogaFlexDirection.ROW_REVERSE;
            case 2:
                return YogaFlexDirection.COLUMN;
            case 3:
                return YogaFlexDirection.COLUMN_REVERSE;
            default:
                return YogaFlexDirection.ROW;
        }
    }

    /** nowrap 0, wrap 1, wrap-reverse 2. */
    public static YogaWrap toWrap(int code) {
        switch (code) {
            case 1:
                return YogaWrap.WRAP;
            case 2:
                return YogaWrap.WRAP_REVERSE;
            default:
                return YogaWrap.NO_WRAP;
        }
    }

    /** flex-start 0, flex-end 1, center 2, space-between 3, space-around 4. */
    public static YogaJustify toJustify(int code) {
        switch (code) {
            case 1:
                return YogaJustify.FLEX_END;
            case 2:
                return YogaJustify.CENTER;
            case 3:
                return YogaJustify.SPACE_BETWEEN;
            case 4:
                return YogaJustify.SPACE_AROUND;
            default:
                return YogaJustify.FLEX_START;
        }
    }

    /** flex-start 0, flex-end 1, center 2, baseline 3; any other code stretches. */
    public static YogaAlign toAlignItems(int code) {
        switch (code) {
            case 0:
                return YogaAlign.FLEX_START;
            case 1:
                return YogaAlign.FLEX_END;
            case 2:
                return YogaAlign.CENTER;
            case 3:
                return YogaAlign.BASELINE;
            default:
                return YogaAlign.STRETCH;
        }
    }

    /** As toJustify for 0 to 4; any other code stretches. */
    public static YogaAlign toAlignContent(int code) {
        switch (code) {
            case 0:
                return YogaAlign.FLEX_START;
            case 1:
                return YogaAlign.FLEX_END;
            case 2:
                return YogaAlign.CENTER;
            case 3:
                return YogaAlign.SPACE_BETWEEN;
            case 4:
                return YogaAlign.SPACE_AROUND;
            default:
                return YogaAlign.STRETCH;
        }
    }

    /** As toAlignItems for 0 to 4 (4 stretches); any other code follows the container. */
    public static YogaAlign toAlignSelf(int code) {
        return code >= 0 && code <= 4 ? toAlignItems(code) : YogaAlign.AUTO;
    }

    /** visible 0, hidden 1, scroll 2. */
    public static YogaOverflow toOverflow(int code) {
        switch (code) {
            case 1:
                return YogaOverflow.HIDDEN;
            case 2:
                return YogaOverflow.SCROLL;
            default:
                return YogaOverflow.VISIBLE;
        }
    }

    /** flex 0, none 1. */
    public static YogaDisplay toDisplay(int code) {
        return code == 1 ? YogaDisplay.NONE : YogaDisplay.FLEX;
    }

    /** static 0, relative 1, absolute 2, fixed 3 (placed as absolute). */
    public static YogaPositionType toPositionType(int code) {
        switch (code) {
            case 0:
                return YogaPositionType.STATIC;
            case 2:
            case 3:
                return YogaPositionType.ABSOLUTE;
            default:
                return YogaPositionType.RELATIVE;
        }
    }

    public static int fromPositionType(YogaPositionType type) {
        switch (type) {
            case STATIC:
                return 0;
            case ABSOLUTE:
                return 2;
            default:
                return 1;
        }
    }

    /** left 0, top 1, right 2, bottom 3; any other code is all sides. */
    public static YogaEdge toEdge(int code) {
        switch (code) {
            case 0:
                return YogaEdge.LEFT;
            case 1:
                return YogaEdge.TOP;
            case 2:
                return YogaEdge.RIGHT;
            case 3:
                return YogaEdge.BOTTOM;
            default:
                return YogaEdge.ALL;
        }
    }

    /**
     * "auto", a percent ("50%") or a number of points ("12", "12px"); anything else is undefined.
     */
    public static YogaValue parseValue(String value) {
        if (value == null) {
            return new YogaValue(Float.NaN, YogaUnit.UNDEFINED);
        }
        String s = value.trim();
        if ("auto".equals(s)) {
            return new YogaValue(Float.NaN, YogaUnit.AUTO);
        }
        float number = parseNumber(s);
        if (Float.isNaN(number)) {
            return new YogaValue(Float.NaN, YogaUnit.UNDEFINED);
        }
        return new YogaValue(number, s.endsWith("%") ? YogaUnit.PERCENT : YogaUnit.POINT);
    }

    /**
     * The number at the start of a value, its unit dropped: "50%" gives 50; NaN when there is none.
     */
    public static float parseNumber(String value) {
        if (value == null) return Float.NaN;
        String s = value.trim();
        int end = 0;
        while (end < s.length() && ("+-.0123456789".indexOf(s.charAt(end)) >= 0
                || ((s.charAt(end) == 'e' || s.charAt(end) == 'E') && end > 0 && end + 1 < s.length()
                && Character.isDigit(s.charAt(end + 1))))) {
            end++;
        }
        try {
            return Float.parseFloat(s.substring(0, end));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
