/*
 * Holds scroll requests made while the view is detached: a top offset, a left offset and the id to
 * scroll into view. Integer.MAX_VALUE for an offset and null for the id mean not set, and isEmpty
 * is true only when none of the three is set.
 */
package com.evdavex.stable.scroll;

public class PendingScroll {
    int top = Integer.MAX_VALUE;
    int left = Integer.MAX_VALUE;
    String scrollIntoView = null;

    public boolean isEmpty() {
        return !hasTop() && !hasLeft() && !hasScrollIntoView();
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean hasLeft() {
        return this.left != Integer.MAX_VALUE;
    }

    public boolean hasTop() {
        return top != Integer.MAX_VALUE;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public boolean hasScrollIntoView() {
        return scrollIntoView != null;
    }

    public void setScrollIntoView(String scrollIntoView) {
        this.scrollIntoView = scrollIntoView;
    }
}
