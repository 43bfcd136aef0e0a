package com.evdavex.stable.bridge;

import java.util.ArrayList;

/**
 * A list handed to scripts as an array.
 */
public class JsArrayList extends ArrayList<Object> {

    private static final long serialVersionUID = 8730251127385096542L;
}
