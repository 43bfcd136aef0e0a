package com.evdavex.stable.bridge;

/**
 * Tests on attribute and event names and values.
 */
public class PropertyUtils {

    /**
     * Text input events: "input".
     */
    public static boolean isTextEvent(String name) {
        return "input".equals(name);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
