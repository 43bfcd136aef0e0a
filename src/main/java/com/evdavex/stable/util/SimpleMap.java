package com.evdavex.stable.util;

import java.util.HashMap;

/**
 * A plain hash map; callers that share one across threads lock around it.
 */
public class SimpleMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 3086371201659233705L;
}
