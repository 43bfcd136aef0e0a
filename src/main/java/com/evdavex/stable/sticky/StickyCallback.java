package com.evdavex.stable.sticky;

/**
 * 吸顶视图：a view that ScrollEffectHelper pins to the top of its scroll view.
 */
public interface StickyCallback {
    /**
     * The distance from the top of the scroll view at which the view is pinned, in pixels.
     */
    int getScrollTop();

    /**
     * Told on every scroll: the view's distance from the visible top (its pin distance once
     * pinned) and whether it is the one pinned.
     */
    void onScroll(int scrollY, boolean isFixed);
}
