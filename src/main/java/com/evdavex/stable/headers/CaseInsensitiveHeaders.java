/*
 * Stores header name/value pairs in a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so set,
 * get and has treat names that differ only in case as one key.
 */
package com.evdavex.stable.headers;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class CaseInsensitiveHeaders implements HeaderStore {
    /**
     * A later set under a name that differs only in case replaces the value but keeps the first
     * spelling of the key.
     */
    private TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private byte[] body;

    @Override
    public void set(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public Iterator<String> keys() {
        Set<String> keys = headers.keySet();
        return Collections.unmodifiableSet(keys).iterator();
    }

    @Override
    public String get(String name) {
        // A missing header yields "" instead of null; use has to tell a missing header from one
        // set to "".
        String value = headers.get(name);
        if(value == null) {
            return "";
        }
        return value;
    }

    @Override
    public boolean has(String name) {
        return headers.containsKey(name);
    }

    @Override
    public byte[] body() {
        return body;
    }
}
