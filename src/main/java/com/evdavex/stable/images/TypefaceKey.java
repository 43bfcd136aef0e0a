package com.evdavex.stable.images;

/**
 * Names a resource file to load through FontConfig: its path.
 */
public class TypefaceKey {
    private final String path;

    public TypefaceKey(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
