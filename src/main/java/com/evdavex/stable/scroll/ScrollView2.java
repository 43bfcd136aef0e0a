/*
 * Scroll container with pull-to-refresh that keeps its children in one ContentLayout hosted inside
 * a swappable horizontal or vertical scroller. Child add and remove calls are routed to that
 * content, except RefreshHeaderView children, which become the header or footer. A mode change
 * rebuilds the scroller and moves the content into it, re-applying scrollbar, listener,
 * over-scroll and deceleration settings. Offsets or a scroll-into-view target set before
 * attachment wait in PendingScroll and run after attach. Header and footer callbacks go to
 * RefresherState, and scroll callbacks go to the ScrollEventDispatcher.
 */
package com.evdavex.stable.scroll;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;
import com.evdavex.stable.listener.ScrollViewListener;
import com.evdavex.stable.container.PagerProvider;
import com.evdavex.stable.refresh.RefreshHeaderView;
import com.evdavex.stable.refresh.RefreshLayout;
import com.evdavex.stable.textstyle.StyleResolver;

public class ScrollView2 extends RefreshLayout implements ScrollViewListener, PagerProvider, ScrollEndListener {
    private ScrollViewPropertyMapper mapper;
    private ScrollContainer scroller2;
    private ContentLayout content;
    /**
     * Both thresholds default to fontIdToPx(50) and are kept here so they can be pushed into a
     * listener that is set later.
     */
    private int upperThreshold = StyleResolver.fontIdToPx(50);
    private int lowerThreshold = StyleResolver.fontIdToPx(50);
    private ScrollEventDispatcher onScrollListener;
    private RefresherState refresher;
    private PendingScroll pendingScroll;
    /**
     * Chooses between a posted smooth scroll and an immediate jump for pending, property-driven
     * and scroll-into-view scrolls.
     */
    private boolean scrollWithAnimation = false;

    public ScrollView2(ScrollViewPropertyMapper component) {
        super(component.getPage());
        this.mapper = component;
        init(component.getPage());
    }

    /**
     * Runs from the constructor, so the first scroller is vertical, because recreateScroller
     * treats any mode other than 0 as vertical.
     */
    private void init(ModuleContext content) {
        this.content = new ContentLayout(content);
        this.content.setDirection(2);
        this.content.setFlexShrink(0.0f);
        pendingScroll = new PendingScroll();
        recreateScroller(2);
    }

    private void applyPendingScroll() {
        if (pendingScroll.isEmpty()) {
            return;
        }
        // Deferred with post, so the scroll runs on a later pass of the message queue rather than
        // inside the attach callback. The id target is handled before top and left, and each field
        // is reset to unset after use so a later attach does not replay it.
        post(new Runnable() {
            @Override
            public void run() {
                if (pendingScroll.hasScrollIntoView()) {
                    mapper.scrollToView(ScrollView2.this, pendingScroll.scrollIntoView, isScrollWithAnimation());
                    pendingScroll.setScrollIntoView(null);
                }
                if (pendingScroll.hasTop()) {
                    ScrollViewPropertyMapper.scrollVertically(ScrollView2.this, pendingScroll.top);
                    pendingScroll.setTop(Integer.MAX_VALUE);
                }
                if (pendingScroll.hasLeft()) {
                    ScrollViewPropertyMapper.scrollHorizontally(ScrollView2.this, pendingScroll.left);
                    pendingScroll.setLeft(Integer.MAX_VALUE);
                }
            }
        });
    }

    private ContentLayout detachContent() {
        // The content may still sit in the old scroller, and an Android view that has a parent
        // cannot be added to another, so it is removed first.
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            parent.removeView(content);
        }
        return content;
    }

    /**
     * Layout-built children end up in content rather than in this layout, which keeps the scroller
     * as its own direct child; removeView and removeViewAt below target content the same way.
     */
    @Override
    public void addView(View child, int index) {
        if (child instanceof RefreshHeaderView) {
            addScrollContent((RefreshHeaderView) child);
        } else {
            content.addView(child, index);
        }
    }


    /**
     * Pulling up is allowed only once the scroller can no longer scroll in direction 1.
     */
    @Override
    protected boolean canPullUp() {
        return !scroller2.canScrollDirection(1);
    }

    /**
     * Pulling down is allowed only at scroll offset 0.
     */
    @Override
    protected boolean canPullDown() {
        return scroller2.getScrollOffset() == 0;
    }

    public final void scrollToPosition(int x, int y) {
        // Jumps at once, while setScrollPosition below scrolls smoothly instead.
        scroller2.scrollTo(x, y);
    }

    public final void setScrollPosition(int x, int y) {
        scroller2.smoothScrollToOffset(x, y);
    }

    @Override
    public void onModeChanged(int mode) {
        recreateScroller(mode);
    }

    public void setBounceEnabled(boolean enabled) {
        // Takes effect only when isIdle() is false; otherwise the call is ignored.
        if (!isIdle()) {
            setRefreshEnabled(enabled);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        scroller2.setPagingEnabled(enabled);
    }

    public void setRefresherEnabled(boolean enabled) {
        enableHeader(enabled);
    }

    /**
     * While a refresh is running, the request is consumed by scrolling to an edge and returning
     * true; otherwise false lets the caller handle it.
     */
    @Override
    public boolean onScrollToTop() {
        if (scroller2 != null && isRefreshing()) {
            scrollByDirection(33);
            return true;
        }
        return false;
    }

    public void setShowScrollbar(boolean show) {
        scroller2.setScrollBarVisible(show);
    }

    public void setScrollEnabled(boolean enabled) {
        scroller2.setTouchEnabled(enabled);
    }

    public final void setScrollWithAnimation(boolean animated) {
        this.scrollWithAnimation = animated;
    }

    public void setSmoothScrolling(boolean smoothScrolling) {
        scroller2.setSmoothScrollingEnabled(smoothScrolling);
    }

    /**
     * Footer events call RefresherState.start and stop, while the header events below fire the
     * script refresh and restore events.
     */
    @Override
    protected void onFooterRefreshing() {
        if (refresher != null) {
            refresher.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Super runs first so the view counts as attached before any pending scroll is queued.
        super.onAttachedToWindow();
        applyPendingScroll();
    }

    @Override
    protected void onFooterReleased() {
        if (refresher != null) {
            refresher.stop();
        }
    }

    public void setPendingTop(int top) {
        pendingScroll.setTop(top);
    }

    public void setLowerThreshold(int lowerThreshold) {
        this.lowerThreshold = lowerThreshold;
        if (onScrollListener != null) {
            onScrollListener.setBottomThreshold(lowerThreshold);
        }
    }

    @Override
    public void removeView(View view) {
        content.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        content.removeViewAt(index);
    }

    @Override
    public void requestLayout() {
        // The parent is cast to HitAreaLayout, so any other parent type throws ClassCastException
        // here.
        if (getParent() != null) {
            ((HitAreaLayout) getParent()).onChildRequestLayout(this);
        }
        super.requestLayout();
    }

    public void setDeceleration(int deceleration) {
        scroller2.setDeceleration(deceleration);
    }

    public void setOverScroll(int overScroll) {
        scroller2.setOverScrollMode(overScroll);
    }

    public void setRefresherBackground(int color) {
        setHeaderColorValue(color);
    }

    public void setRefresherThreshold(int threshold) {
        this.setHeaderThreshold(threshold);
    }

    public void setUpperThreshold(int upperThreshold) {
        this.upperThreshold = upperThreshold;
        if (onScrollListener != null) {
            onScrollListener.setTopThreshold(upperThreshold);
        }
    }

    @Override
    public void onTap() {
        if (isClickable()) {
            performClick();
        }
    }

    private void recreateScroller(int mode) {
        // nestedScroll carries the old scroller's scrollbar setting, so a rebuilt scroller keeps
        // it; on the first build it is true.
        ScrollContainer oldScroller = scroller2;
        boolean nestedScroll = true;
        if (oldScroller != null) {
            nestedScroll = oldScroller.isScrollBarEnabled();
            // The superclass removeView is called because this class's override would act on
            // content instead of the scroller.
            super.removeView((View) scroller2);
        }
        if (mode == 0) {
            scroller2 = new HorizontalScrollHost(getContext());
        } else {
            scroller2 = new VerticalScrollHost(getContext());
        }
        scroller2.setScrollBarVisible(nestedScroll);
        // The listener may still be null on the first build; setOnScrollListener passes it to the
        // scroller later.
        scroller2.setScrollListener(onScrollListener);
        scroller2.setScrollEndListener(this);

        ContentLayout content1 = detachContent();
        // Mode 0 lays the content out in flex direction 0 with alignItems 0, and every other mode
        // uses direction 2.
        if (mode == 0) {
            content1.setFlexDirection(0);
            content1.setAlignItems(0);
        } else {
            content1.setFlexDirection(2);
        }
        scroller2.setContent(content1);
        // The settings were applied to the old instance, so over-scroll and deceleration are read
        // again from the page through the mapper.
        setOverScroll(mapper.getOverScrollMode());
        setDeceleration(mapper.getScrollDeceleration());
        // Added through the superclass with MATCH_PARENT width and height so the scroller fills
        // this layout.
        super.addView((View) scroller2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void removeContentView(View view) {
        content.removeView(view);
    }

    /**
     * With isIdle() true the size goes in emitScroll's first argument, and otherwise in its
     * second.
     */
    @Override
    protected void onScrollUp(int contentSize, int viewportSize) {
        if (onScrollListener != null) {
            if (isIdle()) {
                onScrollListener.emitScroll(contentSize, 0);
            } else {
                onScrollListener.emitScroll(0, contentSize);
            }
        }
    }

    /**
     * Adds the current offset first: an offset of 200 and a contentSize of 50 emit 250 in the
     * position chosen by isIdle().
     */
    @Override
    protected void onScrollDown(int contentSize, int viewportSize) {
        if (onScrollListener != null) {
            if (isIdle()) {
                onScrollListener.emitScroll(scroller2.getScrollOffset() + contentSize, 0);
            } else {
                onScrollListener.emitScroll(0, scroller2.getScrollOffset() + contentSize);
            }
        }
    }

    @Override
    protected void onHeaderRefreshing() {
        if (refresher != null) {
            refresher.fireRefresh();
        }
    }

    @Override
    protected void onHeaderReleased() {
        if (refresher != null) {
            refresher.fireRestore();
        }
    }

    /**
     * With isIdle() true, width is the main axis and height the cross axis; when false, height is
     * main and the scroller's content end is used as the cross size.
     */
    public final int getMainAxisSize() {
        if (isIdle()) {
            return getWidth();
        } else {
            return getHeight();
        }
    }

    public final int getCrossAxisSize() {
        if (isIdle()) {
            return getHeight();
        } else {
            return getScrollerSize();
        }
    }

    /**
     * The reverse pairing: the scroller's content end when isIdle() is true, and the width
     * otherwise.
     */
    public final int getContentCrossSize() {
        if (isIdle()) {
            return getScrollerSize();
        } else {
            return getWidth();
        }
    }

    public final int getScrollRangeX() {
        // Only one axis reports the offset: an offset of 120 gives X 120 and Y 0 when isIdle() is
        // true, and the reverse otherwise.
        return isIdle() ? scroller2.getScrollOffset() : 0;
    }

    public final int getScrollRangeY() {
        return isIdle() ? 0 : scroller2.getScrollOffset();
    }

    public final int getScrollerSize() {
        return scroller2.getContentEnd();
    }

    public final boolean isScrollWithAnimation() {
        return scrollWithAnimation;
    }

    @Override
    public int getContentChildCount() {
        return content.getChildCount();
    }

    public void setRefreshing2(boolean refreshing) {
        setHeaderRefreshing(refreshing);
    }

    public void scrollByDirection(int direction) {
        scroller2.scrollToEdge(direction);
    }

    public void setPendingLeft(int left) {
        pendingScroll.setLeft(left);
    }

    public void setOnScrollListener(ScrollEventDispatcher onScrollListener) {
        // Also hands the listener to the current scroller and copies the stored thresholds into
        // it, so thresholds set earlier still apply.
        this.onScrollListener = onScrollListener;
        scroller2.setScrollListener(onScrollListener);
        if (this.onScrollListener != null) {
            this.onScrollListener.setTopThreshold(upperThreshold);
            this.onScrollListener.setBottomThreshold(lowerThreshold);
        }
    }

    public void setRefresher(RefresherState refresherState) {
        this.refresher = refresherState;
    }

    public ScrollEventDispatcher getOnScrollListener() {
        return onScrollListener;
    }

    public RefresherState getRefresher() {
        return refresher;
    }

    public void setScrollIntoViewTarget(String scrollIntoView) {
        pendingScroll.setScrollIntoView(scrollIntoView);
    }

    private void addScrollContent(RefreshHeaderView child) {
        // A header or footer child turns refresh on; type 0 becomes the header and any other type
        // the footer.
        setRefreshEnabled(true);
        if (child.getType() == 0) {
            setHeader(child);
        } else {
            setFooter(child);
        }
    }

    @Override
    public String toString() {
        return "[scroll-view]";
    }
}
