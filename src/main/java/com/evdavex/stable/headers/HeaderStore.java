package com.evdavex.stable.headers;

import java.util.Iterator;

/**
 * Named header values with an optional body.
 */
public interface HeaderStore {
    void set(String name, String value);

    Iterator<String> keys();

    String get(String name);

    boolean has(String name);

    byte[] body();
}
