package com.evdavex.stable.util;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

/**
 * Map that also records the lower-cased form of every added key.
 */
public final class JsonWrapper2 extends Hashtable<String, String> {
    private static final long serialVersionUID = 3510030188401815756L;

    private LinkedList<String> lowercaseKeys;

    public JsonWrapper2() {
        lowercaseKeys = new LinkedList<String>();
    }

    public String getUserAgent() {
        for (Map.Entry<String, String> ent : this.entrySet()) {
            String val = ent.getKey();
            if (val != null && "user-agent".equalsIgnoreCase(val)) {
                String userAgent = ent.getValue();
                return userAgent;
            }
        }
        return null;
    }

    /**
     * The value of the Cookie header, whatever the case of its name; null when absent.
     */
    public String getCookies() {
        for (Map.Entry<String, String> ent : this.entrySet()) {
            if ("cookie".equalsIgnoreCase(ent.getKey())) {
                return ent.getValue();
            }
        }
        return null;
    }

    @Override
    public synchronized void putAll(Map<? extends String, ? extends String> map) {
        for (String val : map.keySet()) {
            lowercaseKeys.add(val.toLowerCase());
        }
        super.putAll(map);
    }

    @Override
    public synchronized String put(String key, String value) {
        lowercaseKeys.add(key.toLowerCase());
        return super.put(key, value);
    }

    @Override
    public synchronized String remove(Object key) {
        lowercaseKeys.remove(key);
        return super.remove(key);
    }
}
