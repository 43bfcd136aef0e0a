package com.evdavex.stable.util;

/**
 * ID Generator utility class
 */
public class CacheKeys {

    static private int idCounter = 0;

    static public synchronized int nextId() {
        return idCounter++;
    }

    static public String hexHashOfString(String object) {
        return hexHash(object);
    }

    static public String hexHash(Object object) {
        try {
            return Integer.toHexString(rawHashCode(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    static public String hexHashOf(Object key) {
        return hexHash(key);
    }

    // Combines the hex hashes of the two halves of the key.
    static public String combinedHash(String key) {
        int size = key.length();
        int halfSize = size / 2;
        String firstHalf = key.substring(0, halfSize);
        String secondHalf = key.substring(halfSize);
        return hexHashOfString(firstHalf) + "_" + hexHashOfString(secondHalf);
    }

    static public String objectHexHash(Object real_key) {
        return hexHash(real_key);
    }

    static public int rawHashCode(Object value) {
        return value.hashCode();
    }
}
