/*
 * In-memory map from string keys to arbitrary objects, built on SimpleMap; a null key is ignored
 * by put and returns null from get and remove.
 */
package com.evdavex.stable.images;

import com.evdavex.stable.util.SimpleMap;

import java.util.ArrayList;
import java.util.List;

public class ObjectStore {

    private SimpleMap<String, Object> store;

    public ObjectStore() {
        store = new SimpleMap<String, Object>();
    }

    public final void put(String key, Object value) {
        if (key != null) {
            store.put(key, value);
        }
    }

    public final Object remove(String key) {
        if (key != null) {
            return store.remove(key);
        }
        return null;
    }

    public final Object get(String key) {
        if (key != null) {
            return store.get(key);
        }
        return null;
    }

    public final List<String> getKeys() {
        // Returns a copy of the keys, so changing the list does not change the store.
        return new ArrayList<String>(store.keySet());
    }

    public final void clear() {
        store.clear();
    }
}
