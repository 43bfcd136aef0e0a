package com.evdavex.stable.bridge;

/**
 * A payload object handed to script handlers.
 */
public class JsObject extends ValueMap {

    private static final long serialVersionUID = -2212541926658393530L;

    /**
     * Sets a top-level property, also where a subclass routes put elsewhere.
     */
    public final Object setProperty(String key, Object value) {
        return super.put(key, value);
    }
}
