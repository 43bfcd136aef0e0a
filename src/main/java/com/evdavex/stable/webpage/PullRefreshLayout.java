/*
 * Implements pull-down-to-refresh and pull-up-to-load-more by scrolling the whole frame. A header
 * view sits just above the top edge, so a negative scrollY reveals it. onInterceptTouchEvent picks
 * the direction once the content is at an edge, and onTouchEvent applies damped moves. On release,
 * settleScroll uses the Scroller either to park the frame at refreshOffset and start refreshing,
 * or to return it to zero. computeScroll turns the Scroller position into scrollY depending on the
 * pullingDown, pullingUp and autoRefreshing flags. startRefresh runs the same path
 * programmatically, and stopRefresh animates back and reports release.
 */
package com.evdavex.stable.webpage;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.navigation.PullRefreshHeader;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.webclient.ConsoleEntry;
import com.uzmap.pkg.uzcore.b;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public abstract class PullRefreshLayout extends PageFrame {

    /**
     * Computed once when the class first loads, from the AppEnv instance at that time.
     */
    private static int touchSlop = AppEnv.peekInstance().touchSlop / 2;
    protected abstract boolean isAtBottom();
    protected abstract boolean isAtTop();
	protected abstract void startLoadMore();
    private RefreshHeader header;
	private Scroller scroller;
    private int headerHeight;
    /**
     * Negative: a scrollY at or below it counts as pulled far enough; for example, a threshold of
     * 120 gives -120, so releasing at -130 refreshes.
     */
    private int refreshOffset;
    private boolean pullingDown;
    private boolean pullingUp;
    /**
     * 0 while above refreshOffset, 1 once pulled past it, as switched by updateHeaderState.
     */
    private int headerState;
    private String headerStyle;
    /**
     * True while the programmatic pull from startRefresh is animating; computeScroll clears it and
     * hands over to settleScroll.
     */
    private boolean autoRefreshing;
    private boolean headerVisible;
    private boolean refreshing;
    /**
     * Raw screen Y, so scrolling this frame does not change the measured deltas.
     */
    private int lastTouchY;

	public PullRefreshLayout(Context context) {
		super(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }
	
	// Writes an error to the page console when no header could be created for the configured style
	private void fireHeaderEvent() {
		// Runs right after createHeader, so null here means the configured style produced no
		// header; ensureHeader then installs the default one.
		if (header == null) {
            final String m = LocaleStrings.buildPluginUnboundMessage(headerStyle);
            Context ctx = getContext();
			Activity activity = ActivityUtil.findActivity(ctx);
            b runtime = b.b(activity);
            ConsoleEntry e = new ConsoleEntry(getTitle());
            e.setLine(1);
            e.setMessage(m);
            e.setLevel(6);
            runtime.postConsoleEntry(e);
        }
	}
	
	private void clearRefreshing() {
        refreshing = false;
    }
	
	private void ensureHeader() {
        if (header != null) {
			return;
		}
        // The header is created only once, so headerStyle must be set before the first
        // ensureHeader call to have any effect.
        if (!StringUtils.isEmpty(headerStyle)) {
            header = PullRefreshHeader.createHeader(headerStyle);
			fireHeaderEvent();
        }

        if (header == null) {
            header = new PullRefreshHeader();
        }

        View headerView = header.onCreateView(getContext());
        int threshold = header.getRefreshingThreshold(getContext());
        AppEnv env = AppEnv.peekInstance();
        if (threshold <= 0) {
            threshold = env.minTouchSize;
        }
        refreshOffset = -threshold;// 触发刷新的偏移量
        int headerHeight = header.getViewHeight(getContext());
        // Fallback sizing, for example with a screen height of 1000, is (1000 / 3) * 2 = 666
        // because of the integer division.
        if (headerHeight <= 0) {
            headerHeight = (env.screenHeight / 3) * 2;// 屏幕三分之二高度
        }
        this.headerHeight = headerHeight;
        FrameLayout.LayoutParams params = LayoutUtils.newFrameParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight);
        // The negative top margin places the header fully above the visible area, so it shows only
        // while scrollY is negative.
        params.topMargin = -this.headerHeight;
        params.gravity = Gravity.TOP;
        // Hidden until applyModuleContext decides whether it is visible.
        header.onSetVisibility(View.GONE);
        addView(headerView, params);
    }

	private void finishRefresh() {
        // Only acts after animateToRefresh has set refreshing, so repeated stopRefresh calls
        // release once.
        if (refreshing) {
            RefreshHeader header = this.header;
            if (header == null)
            	{ return;
			}

            if (headerVisible) {
                header.onRelease();
            }
            // pullingDown is still true here, because reaching refreshOffset never brought curY to
            // zero, so computeScroll drives this animation through the pullingDown branch.
            animateBackToTop();
            // 重置下拉的标志
            clearRefreshing();
            notifyRelease();
        }
    }

    private void animateToRefresh() {
        refreshing = true;
        setHeaderState(0);
        int startY = getScrollY();
        // Distance, not time: from -200 with an offset of -120 this is 80, which scrolls the frame
        // back up to rest at -120.
        int dur = refreshOffset - startY;
        if (headerVisible) {
            header.onRefresh();
        }
        scroller.startScroll(0, startY, 0, dur);
        invalidate();
        startRefreshing();
    }

    private void animateBackUp() {
        int startY = getScrollY();
        // Pull-up positions are positive, and computeScroll maps them as scrollTo(-curY), so
        // starting at -startY and moving by startY brings the frame from startY down to 0.
        scroller.startScroll(0, -startY, 0, startY);
        postInvalidate();
    }

    private void animateBackToTop() {
        int startY = getScrollY();
        scroller.startScroll(0, startY, 0, 0 - startY);
        postInvalidate();
    }

    private void settleScroll() {
        int scrollY = getScrollY();
        if (pullingDown) {
            // With a hidden header a pull never refreshes; it only springs back.
            if (!headerVisible) {
                animateBackToTop();
                return;
            }
            if (scrollY <= refreshOffset) {
                animateToRefresh();
            } else {
                animateBackToTop();
            }
        } else if (pullingUp) {
            animateBackUp();
        }
    }

    private void updateHeaderState(int scrollY) {
        if (headerVisible) {
            header.onScrollY(scrollY);

            // Switches to state 1 once the pull passes refreshOffset and back to 0 when it
            // returns, telling both the listeners and the header each time.
            if (scrollY <= refreshOffset && isState(0)) {
                notifyStateChange(1);
                header.onStateChange(1);
                setHeaderState(1);
                if (refreshing) {
                    refreshing = false;
                }
            } else if (scrollY > refreshOffset && isState(1)) {
                notifyStateChange(0);
                header.onStateChange(0);
                setHeaderState(0);
            }
        }
    }

    private boolean isState(int s) {
        return headerState == s;
    }

    // Damped drag while pulling the header down; never scrolls past the top
    private void moveDown(int dY) {
        int scrollY = getScrollY();

        // The multiplication truncates toward zero: a 5 px move down becomes 2, and a -50 px move
        // up becomes -35.
        if (dY > 0) {
            dY *= 0.5f;
        } else {
            dY *= 0.7f;
            if (scrollY - dY >= 0) {
                // This clamps the move so that the frame lands exactly on 0; for example, from -30
                // a damped -35 becomes -30 and scrollBy(0, 30) ends at 0 without a header state
                // update.
                dY += scrollY - dY;
                scrollBy(0, -dY);
                return;
            }
        }

        scrollBy(0, -dY);
        // It is given the scrollY from before this move, so the header state trails the position
        // by one move event.
        updateHeaderState(scrollY);
    }

    // Damped drag while pulling up from the bottom; never scrolls past the top
    private void moveUp(int dY) {
        int scrollY = getScrollY();

        if (dY < 0) {
            dY *= 0.5f;
        } else {
            dY *= 0.7f;
            // Mirror of moveDown for positive scrollY: a downward finger move that would cross 0
            // is cut to land on 0.
            if (scrollY - dY <= 0) {
                dY += scrollY - dY;
                scrollBy(0, -dY);
                return;
            }
        }

        scrollBy(0, -dY);
    }

    private void setHeaderState(int s) {
        headerState = s;
    }

    public void setHeaderStyle(String style) {
        // The value "pull" is ignored and keeps the previous style; null clears it, which leads to
        // the default header.
        if (style != null && "pull".equals(style)) {
            return;
        }

        headerStyle = style;
    }

    @Override
    public void startRefresh() {
        ensureHeader();
        // No-op while a programmatic or gesture refresh is running or the Scroller is still
        // animating.
        if (!autoRefreshing && !refreshing) {
            if (scroller.isFinished()) {
                autoRefreshing = true;
                if (!headerVisible) {
                	headerVisible = true;
                    setCanPull(true);
                    header.onForceRefresh();
                }
                // Scrolls to twice the threshold: with an offset of -120, curY runs 0 to 240 and
                // scrollY reaches -240; then settleScroll sees -240 <= -120 and animates back to
                // -120 while refreshing.
                scroller.startScroll(0, 0, 0, -refreshOffset * 2);
                invalidate();
                forceRefresh();
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int curY = scroller.getCurrY();
            // Pull-down uses curY directly, while pull-up and the programmatic pull store a
            // negated position, so the sign is flipped back here.
            if (pullingDown) {
                scrollTo(0, curY);
            } else if (pullingUp) {
                scrollTo(0, -curY);
            } else if (autoRefreshing) {
                scrollTo(0, -curY);
                updateHeaderState(getScrollY());
            }

            postInvalidate();

            // A return to zero ends the gesture, clearing both direction flags for the next touch.
            if (curY == 0) {
                pullingDown = false;
                pullingUp = false;
            }
        } else {
            // The programmatic pull has finished, so it is treated as a pull-down release.
            if (autoRefreshing) {
                autoRefreshing = false;
                pullingDown = true;
                settleScroll();
            }
        }
    }

    @Override
    public void stopRefresh() {
        finishRefresh();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!getCanPull()) {
            return super.onInterceptTouchEvent(e);
        }

        int action = e.getAction();
        int y = (int) e.getRawY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            int dY = y - lastTouchY;
            // lastTouchY is reset on every move below the slop, so the slop is compared with the
            // delta since the previous event, not since ACTION_DOWN.
            boolean match = Math.abs(dY) > touchSlop;
            if (dY > 0 && match) {
                // 向下拉，检查是否滚到顶部
                if (isAtTop() && !refreshing) {
                    pullingDown = true;
                    return true;
                }
            } else if (dY < 0 && match) {
                if (isAtBottom() && !refreshing) {
                    pullingUp = true;
                    // Load-more starts as soon as the pull-up is claimed, before any release.
                    startLoadMore();
                    return true;
                }
            }
            lastTouchY = y;
            break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!getCanPull()) {
            return super.onTouchEvent(e);
        }

        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = y - lastTouchY;
                if (pullingDown) {
                    moveDown(dy);
                } else if (pullingUp) {
                    moveUp(dy);
                }

                lastTouchY = y;
                break;
            // Every way the gesture can end settles the scroll, so the frame never stays half
            // pulled.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                settleScroll();
                break;
        }

        return true;
    }

    @Override
    public void applyModuleContext(UZModuleContext mc, boolean create) {
        if (create) {
        	headerVisible = true;
        } else {
        	// Defaults to visible when the key is absent.
        	headerVisible = mc.optBoolean("visible", true);
        	}

        ensureHeader();
        RefreshHeader header = this.header;

        header.onSetRefreshInfo(mc);

        // The header's visibility follows headerVisible, and a visible header also enables
        // pulling.
        if (headerVisible) {
            setCanPull(true);
        }

        if (headerVisible) {
            header.onSetVisibility(View.VISIBLE);
        } else {
            header.onSetVisibility(View.GONE);
        }

        setCallback(mc);
    }
}
