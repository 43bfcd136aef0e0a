package com.evdavex.stable.convert;

/**
 * Reads a boolean out of an attribute value: a Boolean, the text "true" or "false" (any case,
 * blanks around ignored) or a number (0 is false). Anything else, null included, gives null.
 */
public final class BooleanParser {

    private BooleanParser() {
    }

    public static Boolean parse(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(text)) {
                return Boolean.FALSE;
            }
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return null;
    }

    public static Boolean parseBoolean(Object value) {
        return parse(value);
    }

    public static Boolean toBoolean(Object value) {
        return parse(value);
    }

    public static boolean isTrue(Object value) {
        return Boolean.TRUE.equals(parse(value));
    }
}
