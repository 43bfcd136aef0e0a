/*
 * Key-value storage backed by a store from com.evdavex.stable.images.LocalStorage.forName, which
 * is opened lazily on first use rather than in the constructor. Every public operation calls
 * ensureStorage and then delegates to that store. Unlike MemoryStorage, these overrides pass null
 * keys straight through without checking them.
 */
package com.evdavex.stable.storage;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.PathUtils;

import java.util.List;

class LocalStorage extends MemoryStorage {

    private com.evdavex.stable.images.LocalStorage storage;

    LocalStorage(ModuleContext host) {
        super(host);
    }

    @Override
    public List<String> getKeys() {
        ensureStorage();
        return storage.getAllKeys();
    }

    @Override
    public void removeValue(String key) {
        ensureStorage();
        storage.remove(key);
    }

    @Override
    public void clear() {
        ensureStorage();
        storage.clear();
    }

    /**
     * Opens the backing store once and reuses it afterwards. The path is read from the host
     * settings, and a path that PathUtils does not accept as a file path is replaced with null
     * before forName is called.
     */
    private void ensureStorage() {
        if (storage == null) {
            String path = getHost().getSettings().getPath();
            // an invalid path falls back to the default store
            if (!PathUtils.isFilePath(path)) {
                path = null;
            }
            storage = com.evdavex.stable.images.LocalStorage.forName(getHost().getContext(), path);
        }
    }

    @Override
    public void setValue(String key, String value) {
        ensureStorage();
        storage.putString(key, value);
    }

    @Override
    public String getValue(String key) {
        ensureStorage();
        return storage.getString(key);
    }

    /**
     * No cleanup is done here, and the storage field keeps its store.
     */
    @Override
    public void destroy() {

    }

}
