/*
 * Keeps the closest StickyCallback descendant of a ScrollView pinned at its scroll-top limit. The
 * real view is made transparent and a copy is drawn over the content at the pinned spot, pushed
 * upward when the next sticky view reaches it. refresh and the add and remove hooks gather sticky
 * views, onScrollChanged re-runs the choice, and draw paints the copy. adjustTouch then
 * dispatchTouch move each touch onto the hidden view and back, sharing the chosen view, its
 * offsets and the gesture flags.
 */
package com.evdavex.stable.sticky;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * 在 ScrollView 中绘制吸顶视图并转发其触摸事件
 */
public class ScrollEffectHelper {

    private final ScrollView scrollView;
    private ArrayList<View> stickyViews;
    private View stickyView;
    private int stickyLeft;
    /**
     * Vertical position of the drawn copy relative to the scroll position: the top view's limit
     * plus any negative push from the following sticky view.
     */
    private int stickyOffset;
    /**
     * True while the current gesture started on the drawn copy and has stayed inside it.
     */
    private boolean active;
    private boolean forwardTouch = true;
    private boolean fixedTop;
    private boolean layoutPending;

    public ScrollEffectHelper(ScrollView scrollView) {
        this.scrollView = scrollView;
        stickyViews = new ArrayList();
    }

    public final void onViewAdded(View view) {
        addStickyView(view);
    }

    public final void onViewRemoved(View view) {
        removeStickyView(view);
    }

    public final void setFixedTop(boolean fixedTop) {
        this.fixedTop = fixedTop;
        layoutPending = true;
    }

    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // fixedTop defaults to true until it is set explicitly
        if (!layoutPending) {
            fixedTop = true;
        }
        if (changed) {
            refresh();
        }
    }

    public void refresh() {
        if (stickyView != null) {
            // The current view is shown again before the list is rebuilt, so a view that is no
            // longer collected is not left transparent.
            clearStickyView();
        }
        stickyViews.clear();
        collectStickyViews(scrollView.getChildAt(0));
        updateSticky();
        scrollView.invalidate();
    }

    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        updateSticky();
    }

    public final void dispatchTouch(MotionEvent e) {
        if (active) {
            // Undoes the shift that adjustTouch applied, giving the event back its original
            // coordinates.
            e.offsetLocation(0, scrollView.getScrollY() + stickyOffset - getAbsoluteTop(stickyView));
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            forwardTouch = false;
        }
        // If the first event of a gesture seen here is not ACTION_DOWN, a copy turned into
        // ACTION_DOWN is sent to the ScrollView first; the flag is set again on ACTION_UP or
        // ACTION_CANCEL.
        if (forwardTouch) {
            MotionEvent down = MotionEvent.obtain(e);
            down.setAction(MotionEvent.ACTION_DOWN);
            scrollView.onTouchEvent(down);
            forwardTouch = false;
            down.recycle();
        }
        if (e.getAction() == MotionEvent.ACTION_UP
                || e.getAction() == MotionEvent.ACTION_CANCEL) {
            forwardTouch = true;
        }
    }

    public final void adjustTouch(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            active = true;
        }
        if (active) {
            // Each event re-checks the copy's bounds, and once it falls outside, active stays
            // false for the rest of the gesture because only ACTION_DOWN sets it again.
            active = stickyView != null;
            if (active) {
                boolean top = e.getY() <= stickyView.getHeight() + stickyOffset;
                boolean left = e.getX() >= getAbsoluteLeft(stickyView);
                boolean right = e.getX() <= getAbsoluteRight(stickyView);
                active = top && left && right;
            }
        } else if (stickyView == null) {
            active = false;
        }
        if (active) {
            // Moves the touch from the copy onto the hidden view: with scrollY 520, stickyOffset 0
            // and the view's top at 500, y 10 becomes -10, where the view really sits.
            e.offsetLocation(0, (scrollView.getScrollY() + stickyOffset - getAbsoluteTop(stickyView)) * -1);
        }
    }

    public final void draw(Canvas canvas) {
        if (stickyView != null) {
            canvas.save();
            canvas.translate(scrollView.getPaddingLeft() + stickyLeft, scrollView.getScrollY() + stickyOffset + (fixedTop ? scrollView.getPaddingTop() : 0));
            // When pinned under the top padding, the part pushed above it is clipped: with
            // stickyOffset -20 the clip starts 20 pixels down, so nothing is drawn over the
            // padding.
            int clipTop = fixedTop ? -stickyOffset : 0;
            int paddingHorizontal = scrollView.getWidth();
            int height = stickyView.getHeight();
            canvas.clipRect(0, clipTop, paddingHorizontal - stickyLeft, height);
            canvas.clipRect(0, clipTop, paddingHorizontal, height);
            stickyView.draw(canvas);
            canvas.restore();
        }
    }

    private void updateSticky() {
        View top = null;
        View bottom = null;
        // find closest top and bottom sticky view
        for (View sticky : stickyViews) {
            // Position of the view's top within the viewport: a top of 500 at scrollY 480 gives
            // 20, which is greater than a limit of 0, so the view is a candidate to follow.
            int stickyTop = getAbsoluteTop(sticky) - scrollView.getScrollY() + (fixedTop ? 0 : scrollView.getPaddingTop());
            int stickyTopLimit = ((StickyCallback)sticky).getScrollTop();
            boolean isFixed = false;
            // Views at or past their limit compete for top, the one lowest on screen winning, and
            // their reported position is clamped to the limit; the rest compete for bottom, the
            // one highest on screen winning.
            if (stickyTop <= stickyTopLimit) {
                boolean topBound = top == null || stickyTop > getAbsoluteTop(top) - scrollView.getScrollY() + (fixedTop ? 0 : scrollView.getPaddingTop());
                if (topBound) {
                    top = sticky;
                    isFixed = true;
                }
                stickyTop = stickyTopLimit;
            } else {
                boolean bottomBound = bottom == null || stickyTop < getAbsoluteTop(bottom) - scrollView.getScrollY() + (fixedTop ? 0 : scrollView.getPaddingTop());
                if (bottomBound) {
                    bottom = sticky;
                }
            }

            // notify child that scroll changed
            ((StickyCallback)sticky).onScroll(stickyTop, isFixed);
        }
        if (top != null) { // handle top sticky view display
            // push top sticky view if another sticky follow it
            stickyOffset = 0;
            if (bottom != null) {
                // The pinned copy is pushed up when the following view would overlap it: with that
                // view at 30 and a top view 50 tall the offset is -20, and it is never positive.
                stickyOffset = Math.min(0, getAbsoluteTop(bottom) - scrollView.getScrollY() + (fixedTop ? 0 : scrollView.getPaddingTop()) - top.getHeight());
            }

            int limit = ((StickyCallback)top).getScrollTop();
            stickyOffset += limit;
            // show current sticky view
            if (top != stickyView) {
                if (stickyView != null) {
                    clearStickyView();
                }
                // calculate absolute left
                stickyLeft = getAbsoluteLeft(top);
                setStickyView(top);
            }
        } else if (stickyView != null) {
            clearStickyView();
        }
    }

    private void setStickyView(View stickyView) {
        this.stickyView = stickyView;
        hideView(this.stickyView);
    }

    private void clearStickyView() {
        showView(stickyView);
        stickyView = null;
    }

    private void addStickyView(View view) {
        if (view instanceof StickyCallback) {
            stickyViews.add(view);
        }
    }

    private void removeStickyView(View view) {
        if (view instanceof StickyCallback) {
            stickyViews.remove(view);
        }
    }

    private void collectStickyViews(View view) {
        addStickyView(view);
        if (view instanceof ViewGroup) {
            ViewGroup child = (ViewGroup) view;
            for (int i = 0, count = child.getChildCount(); i < count; i++) {
                collectStickyViews(child.getChildAt(i));
            }
        }
    }

    private int getAbsoluteTop(View targetView) {
        int top = targetView.getTop();
        View parent = null;
        // Sums offsets up to the ScrollView's content child, so the view must lie inside that
        // child.
        while (targetView.getParent() != scrollView.getChildAt(0)) {
            parent = (View) targetView.getParent();
            top += parent.getTop();
            targetView = parent;
        }
        return top;
    }

    private int getAbsoluteLeft(View targetView) {
        int left = targetView.getLeft();
        View parent = null;
        while (targetView.getParent() != scrollView.getChildAt(0)) {
            parent = (View) targetView.getParent();
            left += parent.getLeft();
            targetView = parent;
        }
        return left;
    }

    private int getAbsoluteRight(View targetView) {
        int right = targetView.getRight();
        View parent = null;
        while (targetView.getParent() != scrollView.getChildAt(0)) {
            parent = (View) targetView.getParent();
            right += parent.getLeft();
            targetView = parent;
        }
        return right;
    }

    private void showView(View targetView) {
        targetView.setAlpha(1);
    }

    private void hideView(View targetView) {
        targetView.setAlpha(0);
    }

}
