package com.evdavex.stable.util;

/**
 * A keyed cache of values.
 */
public interface Cache<T> {
    T get(String key);

    T put(String key, T value);
}
