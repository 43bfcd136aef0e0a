package com.evdavex.stable.network;

/**
 * Key-value store the HTTP stack keeps cookies in, keyed by URL.
 */
public interface Storage {
    String get(String key);

    void put(String key, String value);
}
