package com.evdavex.stable.data;

import java.util.List;

/**
 * Indexed read access to a list of canvas call values: numbers, booleans, strings and nested lists.
 */
public interface CanvasArgs {
    CanvasArgs getList(int i);

    float getFloat(int i);

    String getString(int i);

    boolean getBoolean(int i);

    int getInt(int i);

    Object get(int i);

    int size();

    List<?> toList();
}
