package com.evdavex.stable.json;

import com.evdavex.stable.query.JsonContext;

/**
 * Read access to a JSON array of call arguments; see JsonArrayContext.
 */
public interface ArgList {

    int length();

    long getLong(int index);

    String getString(int index);

    String getStringOr(int index, String defaultValue);

    JsonContext getContext(int index);
}
