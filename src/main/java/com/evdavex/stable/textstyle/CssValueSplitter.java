package com.evdavex.stable.textstyle;

/**
 * Coerces loosely typed style values.
 */
public class CssValueSplitter {

    /**
     * Numbers are truncated and strings parsed as a CSS number; anything else, or a string that is
     * no number, gives null.
     */
    public static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            CssValue parsed = ValueParser.parseValueItem((String) value);
            if (parsed != null && parsed.getUnitKind() == CssValue.KIND_LENGTH) {
                return parsed.intValue();
            }
        }
        return null;
    }
}
