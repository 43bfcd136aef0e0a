package com.evdavex.stable.collection;

import java.util.LinkedHashMap;

/**
 * Raw style properties by name, kept in the order they were put.
 */
public class PropertyMap extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
