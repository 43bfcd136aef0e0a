package com.evdavex.stable.element;

import java.util.HashMap;

/**
 * The data set of a component's element, sent with its events as "dataset".
 */
public class ElementInfo extends HashMap<String, Object> {

    private static final long serialVersionUID = -5830349934734215066L;
}
