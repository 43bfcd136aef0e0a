package com.evdavex.stable.listener;

/**
 * A scroll view that answers the "back to top" gesture (a double tap on the title bar).
 */
public interface ScrollViewListener {
    /**
     * Scrolls back to the top when the view has that enabled; true when it did.
     */
    boolean onScrollToTop();
}
