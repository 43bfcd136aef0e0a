package com.evdavex.stable.storage;

import com.evdavex.stable.registry.AttributeHandler;

/**
 * Reads a storage's "length" (the number of keys) and "keys"; a storage takes no attributes.
 */
class StorageAccessor extends AttributeHandler<Storage> {

    @Override
    public Object getProperty(Storage storage, String key) {
        switch (key) {
            case "length":
                return storage.getKeys().size();
            case "keys":
                return storage.getKeys();
        }
        return null;
    }
}
