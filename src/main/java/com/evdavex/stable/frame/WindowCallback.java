package com.evdavex.stable.frame;

/**
 * The window a page run by a web engine reports to.
 */
public interface WindowCallback {
}
