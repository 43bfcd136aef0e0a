/*
 * Implements Storage on top of the shared CookieBridge instance, reading and writing each key as a
 * cookie.
 */
package com.evdavex.stable.request;

import com.evdavex.stable.images.CookieBridge;
import com.evdavex.stable.network.Storage;

/**
 * 缓存信息的载体
 */
public class PreferenceStore implements Storage {
    private CookieBridge store;

    public PreferenceStore() {
        this.store = CookieBridge.getInstance();
    }

    @Override
    public String get(String key) {
        String value = null;
        value = this.store.getCookie(key);
        return value;
    }

    @Override
    public void put(String key, String value) {
        // A null key or value is dropped silently, so put cannot clear an entry.
        if (key != null && value != null) {
            this.store.setCookie(key, value);
        }
    }
}
