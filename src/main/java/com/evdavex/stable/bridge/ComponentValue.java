package com.evdavex.stable.bridge;

/**
 * The value a form control contributes to its form, under its key.
 */
public class ComponentValue {
    public final String key;
    public final Object value;

    public ComponentValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
