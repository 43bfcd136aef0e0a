package com.evdavex.stable.frame;

/**
 * The back and forward list of a page.
 */
public interface History {
}
