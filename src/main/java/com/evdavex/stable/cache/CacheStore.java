/*
 * Static facade that forwards put, get and clear to the AppStorage singleton, so callers store any
 * object by string key without holding the store.
 */
package com.evdavex.stable.cache;

import com.evdavex.stable.store.AppStorage;

/**
 * 向外提供的cache 操作接口
 */
public class CacheStore {

    /**
     * 保存缓存，传入key
     * @param key 缓存的键
     * @param cache 要保存在APP的缓存信息，可以是任何类型的数据
     */
    public static void put(String key, Object cache) {
        AppStorage.getInstance().put(key, cache);
    }

    public static Object get(String key) {
        return AppStorage.getInstance().get(key);
    }

    public static void clear() {
        AppStorage.getInstance().clear();
    }
}
