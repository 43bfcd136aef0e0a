package com.evdavex.stable.page;

/**
 * The embedder of a native page: gives the page's accent color (null: the theme's) and takes the
 * page's request to go back (false: the engine's own back, which finishes the activity).
 */
public interface PageEventListener {

  Integer getColor();

  boolean onBack();
}
