package com.evdavex.stable.store;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects the app keeps by key for as long as the process lives.
 */
public class AppStorage {
    private static AppStorage instance;
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized AppStorage getInstance() {
        if (instance == null) {
            instance = new AppStorage();
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
