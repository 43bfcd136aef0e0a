/*
 * In-memory Storage kept in an ObjectStore that is created on first access and lives as long as
 * this object. setValue and removeValue ignore null keys, and getValue returns null for them.
 * Stored values are read back through toString.
 */
package com.evdavex.stable.storage;

import com.evdavex.stable.images.ObjectStore;
import com.evdavex.stable.referer.ModuleContext;

import java.util.List;

class MemoryStorage implements Storage {

    private ObjectStore store;
    private final ModuleContext host;

    MemoryStorage(ModuleContext host) {
        this.host = host;
    }

    @Override
    public List<String> getKeys() {
        ensureStorage();
        return store.getKeys();
    }

    @Override
    public void removeValue(String key) {
        if (key != null) {
            ensureStorage();
            store.remove(key);
        }
    }

    /**
     * Gives LocalStorage access to the module context, because the host field is private.
     */
    ModuleContext getHost() {
        return host;
    }

    @Override
    public void clear() {
        ensureStorage();
        store.clear();
    }

    /**
     * This method is private, so LocalStorage's ensureStorage does not override it, and each class
     * keeps its own store field.
     */
    private void ensureStorage() {
        if (store == null) {
            store = new ObjectStore();
        }
    }

    @Override
    public void setValue(String key, String value) {
        if (key != null) {
            ensureStorage();
            store.put(key, value);
        }
    }

    @Override
    public String getValue(String key) {
        if (key != null) {
            ensureStorage();
            Object value = store.get(key);
            // A null stored value yields null instead of calling toString on it.
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }

    @Override
    public void destroy() {

    }
}
