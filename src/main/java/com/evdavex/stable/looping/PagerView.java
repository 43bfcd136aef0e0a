/*
 * Extends a looping pager with an optional vertical mode that reuses the horizontal paging logic.
 * In vertical mode, each touch event is swapped into horizontal coordinates, tracked to decide
 * whether the parent may intercept, passed to the superclass and then swapped back. A page
 * transformer cancels the horizontal slide and moves pages along the vertical axis instead. Scroll
 * timing and easing calls are forwarded to a PagerScroller attached at construction. Paging can be
 * switched off, so that no touches are intercepted or consumed.
 */
package com.evdavex.stable.looping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class PagerView extends LoopPager {

    private boolean vertical;

    private PagerScroller scroller;

    private float downY;
    private float lastY;
    private float downX;
    private float lastX;

    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Stays 0 until initPager runs for vertical mode.
     */
    private int touchSlop;

    private PageTransformer pageTransformer;

    public PagerView(Context context) {
        this(context, null);
    }

    /**
     * Runs only on events already passed through swapXY, so y here is the screen's horizontal
     * axis. When that movement passes the slop and outweighs x, the parent is blocked from
     * intercepting.
     */
    private void handleTouch(MotionEvent ev) {
        // A down that touches a screen edge is ignored, as is any event while the adapter is
        // missing or empty.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return;
        }
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return;
        }
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastX = downX = ev.getX();
                lastY = downY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    // Active pointer is not part of this event
                    break;
                }
                final float y = ev.getY(pointerIndex);
                final float dy = Math.abs(y - lastY);
                final float x = ev.getX(pointerIndex);
                final float dx = Math.abs(x - lastX);
                if (dy > touchSlop && dy > dx) {
                    requestDisallowParent(true);
                    final float yDiff = y - downY;
                    // Rebase lastY one touch slop away from the down position
                    lastY = (yDiff > 0) ? downY + touchSlop : downY - touchSlop;
                    lastX = x;
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }

            // A new finger becomes the active pointer, so later moves are measured from it.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int indexd = ev.getActionIndex();
                lastY = ev.getY(indexd);
                activePointerId = ev.getPointerId(indexd);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                final int indexv = ev.findPointerIndex(activePointerId);
                lastY = ev.getY(indexv);
                break;
        }
    }

    /**
     * Decides during interception whether the parent may take the gesture. A swapped-y move of
     * more than the slop and more than twice the x distance from the down point releases the
     * parent. An x move past the slop keeps the parent blocked.
     */
    private void handleInterceptTouch(final MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                final int pointerId = activePointerId;
                if (pointerId == -1) {
                    // No active pointer is being tracked
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(pointerId);
                final float yv = ev.getY(pointerIndex);
                final float yv2 = yv - lastY;
                final float dy = Math.abs(yv2);
                final float xv = ev.getX(pointerIndex);
                final float dx = Math.abs(xv - downX);
                // Example with slop 16: dy 40 and dx 15 give 20 > 15, so the parent is allowed. dy
                // 40 and dx 25 fail that test, but dx > 16 keeps the parent blocked.
                if (dy > touchSlop && (dy * 0.5f) > dx) {
                    requestDisallowParent(false);
                    // Rebase lastY one touch slop away from the down position
                    lastY = (yv2 > 0) ? downY + touchSlop : downY - touchSlop;
                    lastX = xv;
                } else if (dx > touchSlop) {
                    requestDisallowParent(true);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                lastY = downY = ev.getY();
                lastX = downX = ev.getX();
                activePointerId = ev.getPointerId(0);
                // The parent is blocked at the start of each gesture until a move decides
                // otherwise.
                requestDisallowParent(true);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
        }
    }

    private void ensureScroller() {
        if (scroller == null) {
            scroller = PagerScroller.attach(getContext(), this);
        }
    }

    /**
     * Passing true draws pages in reverse order. The overscroll glow is disabled, and the paging
     * slop drives the gesture tests.
     */
    private void initPager() {
        pageTransformer = new TranslationTransformer();
        setPageTransformer(true, pageTransformer);

        setOverScrollMode(OVER_SCROLL_NEVER);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledPagingTouchSlop();
    }

    /**
     * Maps the first pointer proportionally onto the other axis and changes the event in place.
     * Example in a 1080 by 1920 view: (108, 1536) becomes (864, 192), and a second call returns
     * (108, 1536).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        final float width = getWidth();
        final float height = getHeight();
        final float newX = (ev.getY() / height) * width;
        final float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    public void setEasing(EasingInterpolator.Easing easing) {
        if (scroller != null) {
            scroller.setEasing(easing);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        boolean can = !isVertical() && super.canScrollHorizontally(direction);
        // A looping pager reports it can always scroll; otherwise only a horizontal pager defers
        // to the superclass.
        return isLooping() || can;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // In vertical mode the superclass still pages horizontally, so its horizontal answer is
        // used for the vertical question.
        boolean can = isVertical() ? super.canScrollHorizontally(direction) : super.canScrollVertically(direction);
        return isLooping() || can;
    }

    protected final void requestDisallowParent(boolean disallowIntercept) {
        final ViewParent parent = parentOf(this);
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        if (scroller != null) {
            scroller.setScrollEnabled(enabled);
        }
    }

    public final void setScrollActive(boolean b) {
        if (scroller != null) {
            scroller.setScrollActive(b);
        }
    }

    private boolean pagingEnabled = true;

    public void setPagingEnabled(boolean b) {
        pagingEnabled = b;
    }

    public void setVertical(boolean b) {
        this.vertical = b;
        if (vertical) {
            initPager();
        }
    }

    public void setDuration(int ms) {
        if (scroller != null) {
            scroller.setDuration(ms);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // With paging off, this pager never intercepts, so the gesture goes on to its children.
        if (!pagingEnabled) {
            return false;
        }
        if (isHorizontal()) {
            return super.onInterceptTouchEvent(ev);
        }
        final MotionEvent swap = swapXY(ev);
        handleInterceptTouch(swap);
        boolean ret = super.onInterceptTouchEvent(swap);
        // The swap is undone so the caller and later handlers see the original coordinates.
        swapXY(swap);
        return ret;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (!pagingEnabled) {
            return false;
        }
        if (isHorizontal()) {
            return super.onTouchEvent(ev);
        }
        final MotionEvent swap = swapXY(ev);
        handleTouch(swap);
        boolean ret = super.onTouchEvent(swap);
        swapXY(swap);
        return ret;
    }

    public boolean isHorizontal() {
        return !vertical;
    }

    public boolean isVertical() {
        return vertical;
    }

    public final void resolveOrientation() {
        isVertical();
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ensureScroller();
        // At the first or last page with no offset, the parent is allowed to intercept again so it
        // can take over the gesture.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                final boolean atBounds = position == 0 || position == getAdapter().getCount() - 1;
                if (atBounds && positionOffsetPixels == 0) {
                    requestDisallowParent(false);
                }
            }
        });
    }

    /**
     * When the active finger lifts, the other of the first two pointers takes over, and lastY is
     * reset to its position.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private static ViewParent parentOf(View view) {
        return view.getParent();
    }

    /**
     * Example with a 1080 by 1920 page at position 1: the x translation is -1080, which cancels
     * the pager's horizontal offset, and the y translation is 1920, which places the page directly
     * below the current one.
     */
    private static final class TranslationTransformer implements PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(page.getWidth() * -position);
            final float y = position * page.getHeight();
            page.setTranslationY(y);
        }
    }
}
