/*
 * Singleton front for named key-value stores from com.evdavex.stable.images.LocalStorage; each
 * method resolves the store for a name, then forwards the call to it. A null name selects a
 * default store that is created once, cached, and seeded from the older "UzLocalStorage" shared
 * preferences. Named stores are looked up again on every call.
 */
package com.evdavex.stable.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.frame.WebviewManager;

import java.util.List;

public class LocalStorage {
    private static LocalStorage instance;
    private com.evdavex.stable.images.LocalStorage store;

    private LocalStorage() {
    }

    public static LocalStorage getInstance() {
        if (instance == null) {
            instance = new LocalStorage();
        }
        return instance;
    }

    /**
     * The import of the old preferences runs only when the default store is first created, because
     * later null-name calls return the cached field before reaching it.
     */
    private com.evdavex.stable.images.LocalStorage getStore(String name) {
        if (name == null) {
            com.evdavex.stable.images.LocalStorage defaultStore = this.store;
            if (defaultStore != null) {
                return defaultStore;
            }
        }
        Context context = WebviewManager.requireInstance().getAppContext();
        com.evdavex.stable.images.LocalStorage storage = com.evdavex.stable.images.LocalStorage.forName(context, name);
        if (name == null) {
            this.store = storage;
            // the default store takes over entries from the old shared preferences
            SharedPreferences old = context.getSharedPreferences("UzLocalStorage", Context.MODE_PRIVATE);
            this.store.importPreferences(old);
        }
        return storage;
    }

    public void put(String name, String key, String value) {
        getStore(name).putString(key, value);
    }

    public final List<String> keys(String name) {
        return getStore(name).getAllKeys();
    }

    public void remove(String name, String key) {
        getStore(name).remove(key);
    }

    /**
     * A fixed value returned for every store, independent of the name and of getUsedKb.
     */
    public final long getQuota() {
        return 10240;
    }

    public final double getUsedKb(String name) {
        return getStore(name).getFileSizeKb();
    }

    public final String get(String name, String key) {
        return getStore(name).getString(key);
    }

    public final String getOrDefault(String name, String key, String defValue) {
        return getStore(name).getString(key, defValue);
    }

    public void clear(String name) {
        getStore(name).clear();
    }
}
