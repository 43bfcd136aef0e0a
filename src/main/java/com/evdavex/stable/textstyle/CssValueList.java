package com.evdavex.stable.textstyle;

import java.util.ArrayList;

/**
 * A growable list of parsed values.
 */
public class CssValueList extends ArrayList<CssValue> {

    private static final long serialVersionUID = 1L;

    public CssValueList(int capacity) {
        super(capacity);
    }
}
