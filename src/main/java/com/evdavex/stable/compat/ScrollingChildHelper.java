/*
 * Drives the child side of nested scrolling for one view. startNestedScroll finds and stores an
 * ancestor that accepts the scroll, the dispatch methods forward scroll, pre-scroll and fling
 * amounts to that stored parent through LayoutUtils2, and stopNestedScroll notifies it and clears
 * it. Every dispatch does nothing and returns false unless nesting is enabled and a parent is
 * stored, so the expected order is start, any number of dispatches, then stop.
 */
package com.evdavex.stable.compat;

import android.view.View;
import android.view.ViewParent;

public class ScrollingChildHelper {
    private boolean nestedScrollingEnabled;
    /**
     * The ancestor that accepted the current nested scroll, or null when none is in progress.
     */
    private ViewParent nestedScrollingParent;
    private final View view;
    /**
     * Scratch array reused by dispatchNestedPreScroll when the caller passes no consumed array.
     */
    private int[] tempOffsets;

    public ScrollingChildHelper(View view) {
        this.view = view;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        // Only when nesting was enabled is the running nested scroll stopped first, through
        // LayoutUtils2 on the view, before the new value is stored.
        if (this.nestedScrollingEnabled) {
            LayoutUtils2.stopNestedScroll(this.view);
        }
        this.nestedScrollingEnabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollingEnabled;
    }

    public boolean startNestedScroll(int axes) {
        // An already accepted scroll is reused, so repeated starts do not search again.
        if (this.hasNestedScrollingParent()) {
            return true;
        }
        if (this.isNestedScrollingEnabled()) {
            ViewParent viewParent = this.view.getParent();
            // view tracks the direct child of the current ancestor and only advances through
            // ancestors that are Views, so each parent is asked with its own child plus the
            // original target.
            View view = this.view;
            while (viewParent != null) {
                if (LayoutUtils2.onStartNestedScroll(viewParent, view, this.view, axes)) {
                    this.nestedScrollingParent = viewParent;
                    LayoutUtils2.onNestedScrollAccepted(viewParent, view, this.view, axes);
                    return true;
                }
                if (viewParent instanceof View) {
                    view = (View) viewParent;
                }
                viewParent = viewParent.getParent();
            }
            return false;
        }
        return false;
    }

    public void stopNestedScroll() {
        if (this.nestedScrollingParent != null) {
            LayoutUtils2.onStopNestedScroll(this.nestedScrollingParent, this.view);
            this.nestedScrollingParent = null;
        }
    }

    public boolean hasNestedScrollingParent() {
        return this.nestedScrollingParent != null;
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (this.isNestedScrollingEnabled() && this.nestedScrollingParent != null) {
            int startX;
            int startY;
            // An all-zero scroll is not sent to the parent; offsetInWindow is zeroed so callers
            // still read no movement.
            if (dxConsumed == 0 && dyConsumed == 0 && dxUnconsumed == 0 && dyUnconsumed == 0) {
                if (offsetInWindow != null) {
                    offsetInWindow[0] = 0;
                    offsetInWindow[1] = 0;
                }
                return false;
            }
            if (offsetInWindow != null) {
                // The view's window position is read before and after the parent handles the
                // scroll and the difference is returned: a view at y 300 that the parent moves to
                // 280 yields offsetInWindow[1] of -20.
                this.view.getLocationInWindow(offsetInWindow);
                startX = offsetInWindow[0];
                startY = offsetInWindow[1];
            } else {
                startX = 0;
                startY = 0;
            }
            LayoutUtils2.onNestedScroll(this.nestedScrollingParent, this.view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            if (offsetInWindow != null) {
                this.view.getLocationInWindow(offsetInWindow);
                offsetInWindow[0] -= startX;
                offsetInWindow[1] -= startY;
            }
            return true;
        }
        return false;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (this.isNestedScrollingEnabled() && this.nestedScrollingParent != null) {
            int startX;
            int startY;
            if (dx != 0 || dy != 0) {
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                } else {
                    startX = 0;
                    startY = 0;
                }
                if (consumed == null) {
                    if (this.tempOffsets == null) {
                        this.tempOffsets = new int[2];
                    }
                    consumed = this.tempOffsets;
                }
                // consumed is cleared before the parent fills it, so the result reflects only this
                // pre-scroll and is true when the parent took any x or y.
                consumed[0] = 0;
                consumed[1] = 0;
                LayoutUtils2.onNestedPreScroll(this.nestedScrollingParent, this.view, dx, dy, consumed);
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                return consumed[0] != 0 || consumed[1] != 0;
            }
            if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
            return false;
        }
        return false;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        if (this.isNestedScrollingEnabled() && this.nestedScrollingParent != null) {
            return LayoutUtils2.onNestedFling(this.nestedScrollingParent, this.view, velocityX, velocityY, consumed);
        }
        return false;
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (this.isNestedScrollingEnabled() && this.nestedScrollingParent != null) {
            return LayoutUtils2.onNestedPreFling(this.nestedScrollingParent, this.view, velocityX, velocityY);
        }
        return false;
    }
}
