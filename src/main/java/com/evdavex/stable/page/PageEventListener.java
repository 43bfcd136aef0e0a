package com.evdavex.stable.page;

/**
 * Told by a native page's host about the page; gives the page's accent color (null: the theme's).
 */
public interface PageEventListener {

  Integer getColor();
}
