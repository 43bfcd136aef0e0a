package com.evdavex.stable.network;

import java.util.LinkedHashMap;

/**
 * Header store of a request, in the order the headers were added.
 */
public class RequestQueueConfig extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public static RequestQueueConfig create() {
        return new RequestQueueConfig();
    }

    public boolean hasKey(String key) {
        return containsKey(key);
    }
}
