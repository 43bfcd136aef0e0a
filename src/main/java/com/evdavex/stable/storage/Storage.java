/*
 * Storage contract used by the script module, plus a factory that picks an implementation from a
 * type string. fromValue maps "local" to LOCAL, "session" to SESSION, and any other value,
 * including null, to LOCAL. As a result, only "session" produces a MemoryStorage.
 */
package com.evdavex.stable.storage;

import com.evdavex.stable.referer.ModuleContext;

import java.util.List;

interface Storage {

    String getValue(String key);

    List<String> getKeys();

    void setValue(String key, String value);

    void removeValue(String key);

    void clear();

    void destroy();

    class StorageFactory {
        static Storage create(String type, ModuleContext host) {
            if (StorageType.LOCAL == StorageType.fromValue(type)) {
                return new LocalStorage(host);
            }
            return new MemoryStorage(host);

        }
    }

    enum StorageType {
        LOCAL("local"),
        SESSION("session");

        private final String value;

        StorageType(String value) {
            this.value = value;
        }

        /**
         * The match is exact, so "Session" with a capital letter finds no match and falls back to
         * LOCAL.
         */
        static final StorageType fromValue(String value) {
            for (StorageType type : StorageType.values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return LOCAL;
        }
    }

}
