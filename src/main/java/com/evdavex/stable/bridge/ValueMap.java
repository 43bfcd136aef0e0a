package com.evdavex.stable.bridge;

import java.util.HashMap;

/**
 * A map handed to scripts as an object.
 */
public class ValueMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 3391420556102840417L;
}
