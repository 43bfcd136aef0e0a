package com.evdavex.stable.images;

/**
 * What FontConfig loaded for a TypefaceKey: the file's text.
 */
public class Typeface_Holder {
    private final String path;

    public Typeface_Holder(String path) {
        this.path = path;
    }

    /**
     * True when something was loaded.
     */
    public boolean isAvailable() {
        return path != null && path.length() > 0;
    }

    public String getPath() {
        return path;
    }
}
