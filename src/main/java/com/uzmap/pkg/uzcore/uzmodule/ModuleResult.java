package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * The synchronous result of a native API call: the value the page's script gets back.
 */
public class ModuleResult {

    private final Object value;

    public ModuleResult(boolean value) {
        this.value = value;
    }

    public ModuleResult(Object value) {
        this.value = value;
    }

    public final Object getValue() {
        return value;
    }

    /**
     * The value as a script literal: a string is quoted, JSON and numbers are given as they are,
     * null gives "null".
     */
    @Override
    public String toString() {
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }
}
