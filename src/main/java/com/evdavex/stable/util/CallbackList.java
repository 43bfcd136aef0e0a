package com.evdavex.stable.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ordered list of callbacks (or pages) that can be walked while an item adds or removes itself:
 * each walk sees the list as it was when the walk began.
 */
public class CallbackList<T> extends CopyOnWriteArrayList<T> {

    private static final long serialVersionUID = -2783420915390154318L;
}
