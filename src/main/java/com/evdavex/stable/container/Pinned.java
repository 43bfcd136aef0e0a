package com.evdavex.stable.container;

/**
 * A component view that is never placed into a parent view of the page (it shows elsewhere,
 * as a dialog does).
 */
public interface Pinned {
}
