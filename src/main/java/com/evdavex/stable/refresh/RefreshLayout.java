/*
 * Wraps content in a layout that reveals a header above and a footer below by scrolling itself:
 * negative scrollY uncovers the header, positive uncovers the footer. A vertical drag past the
 * slop is intercepted and moves the offset with damping. On lift the offset settles either back to
 * 0 or to the edge's threshold, which starts a refresh and notifies the subclass. One Scroller
 * animates every settle and the programmatic refreshes, with computeScroll copying its position
 * into scrollY. Header and footer views are created on demand, once each, and report state back
 * through offset listeners; canPullDown and canPullUp let subclasses decide whether a pull may
 * begin.
 */
package com.evdavex.stable.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;
import com.evdavex.stable.referer.ModuleContext;

public abstract class RefreshLayout extends StackLayout {

  /**
   * Static, so all instances share it; each constructor resets it to half the platform's scaled
   * touch slop.
   */
  private static int touchSlop;

  /**
   * Together with headerAttached, decides canDrag; a programmatic refresh on a disabled edge turns
   * it on.
   */
  private boolean refreshEnabled;
  /**
   * True from a settle into the refreshing position until release, or until progress reaches state
   * 1; while set, no drag is intercepted and no programmatic refresh starts.
   */
  private boolean settling;

  /**
   * Plain flag behind setRefreshing and isRefreshing; the scroll logic here never reads it.
   */
  private boolean refreshing;

  /**
   * 0 while the header offset is short of the threshold, 1 once at or past it.
   */
  private int headerState;

  private RefreshView headerView;

  /**
   * Height given to the header view; it is laid out with an equal negative top margin, so it sits
   * just above this layout.
   */
  private int headerHeight;

  // Stored as a negative scroll offset
  private int headerThreshold;

  /**
   * Whether the header is enabled: its view is shown and its progress is reported.
   */
  private boolean headerAttached;

  /**
   * True only while a programmatic header run animates, until computeScroll hands it to the normal
   * settle.
   */
  private boolean headerRefreshing;

  /**
   * Null until setHeaderColorValue; kept so a default header created later gets the colour.
   */
  private Integer headerColor;

  private int footerHeight;

  /**
   * A positive scroll offset, unlike headerThreshold.
   */
  private int footerThreshold;

  /**
   * Raw screen Y of the previous event, so this layout's own scrolling does not feed back into the
   * deltas.
   */
  private int lastY;
  /**
   * Null when built through the Context constructor; passed to every header and footer created
   * here.
   */
  private ModuleContext host;

  /**
   * Shared by header and footer; header settles run in scrollY units, footer settles in negated
   * ones.
   */
  private Scroller scroller;

  private RefreshView footerView;

  private boolean footerAttached;

  /**
   * These flags mark which edge the current drag or settle drives; they are set on intercept or at
   * the end of a programmatic run, and cleared when the Scroller's current Y reaches 0.
   */
  private boolean headerScrolling;

  private boolean footerScrolling;

  private int footerState;

  private boolean footerRefreshing;

  /**
   * Set to 2 at construction; 0 counts as idle, which also switches onScrollChanged to horizontal
   * values.
   */
  private int mode;

  /**
   * The Context constructor runs first and sets up the Scroller and slop; host is stored after it.
   */
  public RefreshLayout(ModuleContext host) {
    this(host.getContext());
    this.host = host;
  }

  /**
   * The sign of the position picks the callback, and only at 0 does the delta's sign decide.
   * Example: position -20 goes to onScrollUp even with a positive delta, and so does position 0
   * with delta 5.
   */
  private void dispatchScroll(int position, int delta) {
    if(position == 0) {
      if(delta > 0) {
        this.onScrollUp(position, delta);
      } else {
        this.onScrollDown(position, delta);
      }
    } else if(position < 0) {
      this.onScrollUp(position, delta);
    } else {
      this.onScrollDown(position, delta);
    }

  }

  /**
   * Downward finger moves are halved and upward ones scaled by 0.7, and an upward move that would
   * pass 0 is clamped to land exactly on 0. Example: scrollY -30 and finger delta -50 give delta
   * -35 and remaining 5, so scrollBy(0, 30) lands on 0 and no progress is reported. Otherwise
   * progress is reported with the offset read before this move.
   */
  private void moveHeader(int delta) {
    int scrollY = this.getScrollY();
    if(delta > 0) {
      delta = (int)((float)delta * 0.5F);
    } else {
      delta = (int)((float)delta * 0.7F);
      int remaining = scrollY - delta;
      if(remaining >= 0) {
        this.scrollBy(0, -(delta + remaining));
        return;
      }
    }

    this.scrollBy(0, -delta);
    this.updateHeaderProgress(scrollY);
  }

  /**
   * Mirror of moveHeader for positive offsets: upward moves are halved, downward ones scaled by
   * 0.7 and clamped at 0. Example: scrollY 20 and finger delta 40 give 28 and remaining -8, so
   * scrollBy(0, -20) lands on 0.
   */
  private void moveFooter(int delta) {
    int scrollY = this.getScrollY();
    if(delta < 0) {
      delta = (int)((float)delta * 0.5F);
    } else {
      delta = (int)((float)delta * 0.7F);
      int remaining = scrollY - delta;
      if(remaining <= 0) {
        this.scrollBy(0, -(delta + remaining));
        return;
      }
    }

    this.scrollBy(0, -delta);
    this.updateFooterProgress(scrollY);
  }

  private void clearSettling() {
    this.settling = false;
  }

  /**
   * Acts only while a settle into refreshing has left settling set and the footer is enabled; it
   * starts the scroll back to 0 and ends the settle before telling the subclass.
   */
  private void releaseFooter() {
    if(this.settling && this.footerAttached) {
      this.footerView.onRelease();
      this.settleFooterReset();
      this.clearSettling();
      this.onFooterReleased();
    }

  }

  /**
   * Same rule for the header: without settling set, a release request does nothing.
   */
  private void releaseHeader() {
    if(this.settling && this.headerAttached) {
      this.headerView.onRelease();
      this.settleHeaderReset();
      this.clearSettling();
      this.onHeaderReleased();
    }

  }

  /**
   * Scroller values are negated for the footer, running from -scrollY to -footerThreshold, and
   * computeScroll negates them back. Example: threshold 80 and scrollY 120 give start -120 and
   * distance 40, ending at -80, which scrolls to 80.
   */
  private void settleFooterRefreshing() {
    this.settling = true;
    this.setFooterState(0);
    int scrollY = this.getScrollY();
    int distance = scrollY - this.footerThreshold;
    if(this.footerAttached) {
      this.footerView.onRefreshing();
    }

    this.scroller.startScroll(0, -scrollY, 0, distance);
    this.postInvalidate();
    this.onFooterRefreshing();
  }

  /**
   * Animates from the current offset to the threshold and leaves the header resting there. State
   * goes back to 0, so the next report at or past the threshold fires state 1 again. Example:
   * threshold -100 and scrollY -160 give distance 60, ending at -100.
   */
  private void settleHeaderRefreshing() {
    this.settling = true;
    this.setHeaderState(0);
    int scrollY = this.getScrollY();
    int distance = this.headerThreshold - scrollY;
    if(this.headerAttached) {
      this.headerView.onRefreshing();
    }

    this.scroller.startScroll(0, scrollY, 0, distance);
    this.postInvalidate();
    this.onHeaderRefreshing();
  }

  /**
   * Negated like the other footer settle: from -scrollY by scrollY, ending at 0.
   */
  private void settleFooterReset() {
    int scrollY = this.getScrollY();
    this.scroller.startScroll(0, -scrollY, 0, scrollY);
    this.postInvalidate();
  }

  private void settleHeaderReset() {
    int scrollY = this.getScrollY();
    this.scroller.startScroll(0, scrollY, 0, 0 - scrollY);
    this.postInvalidate();
  }

  /**
   * Runs on finger lift and at the end of a programmatic run. A disabled edge always returns to 0;
   * otherwise an offset at or past the threshold settles into refreshing and anything shorter
   * resets. With neither edge flag set, nothing happens.
   */
  private void settleAfterTouch() {
    int scrollY = this.getScrollY();
    if(this.headerScrolling) {
      if(!this.headerAttached) {
        this.settleHeaderReset();
      } else if(scrollY <= this.headerThreshold) {
        this.settleHeaderRefreshing();
      } else {
        this.settleHeaderReset();
      }
    } else if(this.footerScrolling) {
      if(!this.footerAttached) {
        this.settleFooterReset();
      } else if(scrollY >= this.footerThreshold) {
        this.settleFooterRefreshing();
      } else {
        this.settleFooterReset();
      }
    }

  }

  public void setRefreshing(boolean refreshing) {
    this.refreshing = refreshing;
  }
  protected void setRefreshEnabled(boolean enabled) {
    this.refreshEnabled = enabled;
  }

  /**
   * Called from dispatchScroll for a negative position, or at 0 with a positive delta.
   */
  protected abstract void onScrollUp(int position, int delta);

  protected abstract void onScrollDown(int position, int delta);

  /**
   * Called after the footer view gets onRelease and its return scroll has started.
   */
  protected abstract void onFooterReleased();

  protected abstract void onFooterRefreshing();

  /**
   * Called after the header view gets onRefreshing and the settle animation has started.
   */
  protected abstract void onHeaderRefreshing();

  protected abstract void onHeaderReleased();

  /**
   * Called by setMode only when the mode actually changes.
   */
  protected abstract void onModeChanged(int mode);

  /**
   * Called while drawing; each step posts another invalidate so the animation keeps going. Header
   * settles copy currY directly and footer settles negate it, while programmatic runs do the
   * opposite and also report progress. When a programmatic run finishes, the edge flag is set and
   * settleAfterTouch moves it to the threshold. Example: with headerThreshold -100, scrollY runs
   * from 0 to -150, then settles from -150 to -100 and starts refreshing.
   */
  @Override
  public void computeScroll() {
    if(this.scroller.computeScrollOffset()) {
      int currY = this.scroller.getCurrY();
      if(this.headerScrolling) {
        this.scrollTo(0, currY);
      } else if(this.footerScrolling) {
        this.scrollTo(0, -currY);
      } else if(this.headerRefreshing) {
        this.scrollTo(0, -currY);
        this.updateHeaderProgress(this.getScrollY());
      } else if(this.footerRefreshing) {
        this.scrollTo(0, currY);
        this.updateFooterProgress(this.getScrollY());
      }

      this.postInvalidate();
      // A finished reset lands on 0 and drops both edge flags; a settle resting at a threshold
      // keeps its flag until a later reset.
      if(currY == 0) {
        this.headerScrolling = false;
        this.footerScrolling = false;
      }
    } else {
      if(this.headerRefreshing) {
        this.headerRefreshing = false;
        this.headerScrolling = true;
        this.settleAfterTouch();
      }

      if(this.footerRefreshing) {
        this.footerRefreshing = false;
        this.footerScrolling = true;
        this.settleAfterTouch();
      }
    }

  }

  /**
   * Creates the default header if none exists, then starts only when no run, settle or Scroller
   * animation is active. A disabled header is enabled by setting the flag directly and is told
   * onForceRefresh. The Scroller overshoots to 1.5 times the threshold before computeScroll
   * settles back.
   */
  public void startHeaderRefresh() {
    this.attachHeader((RefreshView)null);
    if(!this.headerRefreshing && !this.settling && this.scroller.isFinished()) {
      this.headerRefreshing = true;
      if(!this.headerAttached) {
        this.setRefreshEnabled(true);
        this.headerView.onForceRefresh();
        this.headerAttached = true;
      }

      this.scroller.startScroll(0, 0, 0, (int)((float)(-this.headerThreshold) * 1.5F));
      this.postInvalidate();
    }

  }

  /**
   * Stored even when no header exists yet; applied now only when the current header is a
   * RefreshHeader2.
   */
  public final void setHeaderColorValue(int color) {
    this.headerColor = Integer.valueOf(color);
    RefreshView view = this.headerView;
    if(view instanceof RefreshHeader2) {
      ((RefreshHeader2)view).setHeaderColor(color);
    }

  }

  public final void setMode(int mode) {
    int oldMode = this.mode;
    this.mode = mode;
    if(oldMode != mode) {
      this.onModeChanged(mode);
    }

  }

  protected ModuleContext getHost() {
    return host;
  }

  /**
   * Mode 0; it also selects x values in onScrollChanged.
   */
  public boolean isIdle() {
    return this.mode == 0;
  }

  public boolean isRefreshing() {
    return this.refreshing;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // setupParentClip runs only once this view has a parent.
    this.setupParentClip();
  }

  /**
   * Action codes follow MotionEvent: 0 down, 1 up, 2 move. A move takes over the gesture only past
   * half the system slop, toward an edge the subclass allows, and never during a settle. Taking
   * over returns before lastY is updated, so the first move in onTouchEvent measures from the
   * previous event.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if(!this.canDrag()) {
      return super.onInterceptTouchEvent(event);
    } else {
      int action = event.getAction();
      int y = (int)event.getRawY();
      switch(action) {
        case 0:
          this.lastY = y;
          break;
        case 1:
          break;
        case 2:
          int delta = y - this.lastY;
          boolean beyondSlop;
          if(Math.abs(delta) > touchSlop) {
            beyondSlop = true;
          } else {
            beyondSlop = false;
          }

          if(delta > 0 && beyondSlop) {
            if(this.canPullDown() && !this.settling) {
              this.headerScrolling = true;
              this.onHeaderPullStart();
              return true;
            }
          } else if(delta < 0 && beyondSlop && this.canPullUp() && !this.settling) {
            this.footerScrolling = true;
            this.onFooterPullStart();
            return true;
          }

          // Only a move that is not taken over advances lastY; case 2 then falls through to the
          // empty default.
          this.lastY = y;
        default:
          break;
      }

      return false;
    }
  }

  /**
   * Every scroll, including those from moveHeader and computeScroll, reaches dispatchScroll here;
   * in idle mode horizontal values are passed, otherwise vertical ones.
   */
  @Override
  protected final void onScrollChanged(int x, int y, int oldX, int oldY) {
    super.onScrollChanged(x, y, oldX, oldY);
    int position;
    if(this.isIdle()) {
      position = x;
    } else {
      position = y;
    }

    int delta;
    if(this.isIdle()) {
      delta = x - oldX;
    } else {
      delta = y - oldY;
    }

    this.dispatchScroll(position, delta);
  }

  /**
   * Consumes every event while dragging is allowed. Codes 1, 3 and 4 (up, cancel, outside) settle,
   * and a move drives whichever edge was chosen at intercept. A move with neither edge flag set
   * only updates lastY.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if(!this.canDrag()) {
      return super.onTouchEvent(event);
    } else {
      int y = (int)event.getRawY();
      int action = event.getAction();
      switch(action) {
        case 0:
          this.lastY = y;
          break;
        case 1:
        case 3:
        case 4:
          this.settleAfterTouch();
          break;
        case 2:
          int delta = y - this.lastY;
          if(this.headerScrolling) {
            this.moveHeader(delta);
          } else if(this.footerScrolling) {
            this.moveFooter(delta);
          }

          this.lastY = y;
          break;
        default:
          break;
      }

      return true;
    }
  }

  /**
   * Equivalent to refreshEnabled || headerAttached.
   */
  protected final boolean canDrag() {
    return !this.refreshEnabled && !this.headerAttached?false:true;
  }

  protected abstract boolean canPullUp();

  protected abstract boolean canPullDown();

  /**
   * Mode starts at 2, so the layout is not idle and vertical scroll values are dispatched.
   */
  public RefreshLayout(Context context) {
    super(context);
    this.headerState = 0;
    this.footerState = 0;
    this.mode = 2;
    this.scroller = new Scroller(context,new DecelerateInterpolator());
    // Static field, so the most recently constructed instance sets it for all.
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 2;
  }

  protected void onFooterPullStart() {
  }

  protected void onHeaderPullStart() {
  }


  /**
   * Takes effect only on the first call; once a header exists, later calls do nothing, even with a
   * new view. A null view becomes a RefreshHeader2 with any stored colour. A non-positive pull
   * threshold falls back to DEFAULT_HEADER_HEIGHT, and a non-positive header height falls back to
   * the threshold. StackLayout then places the view at the negative top margin, just above the
   * content.
   */
  private void attachHeader(RefreshView view) {
    if(this.headerView == null) {
      if(view == null) {
        RefreshHeader2 header = new RefreshHeader2(this.host);
        view = header;
        Integer color = this.headerColor;
        if(color != null) {
          header.setHeaderColor(color);
        }
      }

      this.headerView = view;
      int threshold = view.getPullThreshold();
      if(threshold <= 0) {
        threshold = RefreshView.DEFAULT_HEADER_HEIGHT;
      }

      // This overwrites any value set earlier through setHeaderThreshold.
      this.headerThreshold = -threshold;
      int height = this.headerView.getHeaderHeight();
      this.headerHeight = height > 0 ? height : threshold;
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, this.headerHeight);
      params.topMargin = -this.headerHeight;
      params.gravity = Gravity.TOP;
      super.addView((View)this.headerView, params);
      // State 0 from the view releases the header and 2 starts a programmatic refresh; other
      // states are ignored.
      this.headerView.addOffsetListener(new OffsetListener() {
        @Override
        public void onStateChanged(int state) {
          switch(state) {
            case 0:
              RefreshLayout.this.onReleaseAction(0);
              break;
            case 2:
              RefreshLayout.this.startHeaderRefresh();
          }

        }
      });
    }
  }

  /**
   * Assumes the parent is a ViewGroup; the parent then clips this layout to its own bounds.
   */
  private void setupParentClip() {
    ViewGroup parent = (ViewGroup)this.getParent();
    parent.setClipChildren(true);
  }

  /**
   * Footer counterpart of attachHeader: a null view becomes a RefreshHeaderView built with 1, the
   * threshold stays positive, and a negative bottom margin places the view just below the content.
   */
  private void attachFooter(RefreshView view) {
    if(this.footerView == null) {
      if(view == null) {
        view = new RefreshHeaderView(host, 1);
      }

      this.footerView = view;
      int threshold = view.getPullThreshold();
      if(threshold <= 0) {
        threshold = RefreshView.DEFAULT_FOOTER_HEIGHT;
      }

      this.footerThreshold = threshold;
      int height = this.footerView.getHeaderHeight();
      this.footerHeight = height > 0 ? height : threshold;
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, this.footerHeight);
      params.bottomMargin = -this.footerHeight;
      params.gravity = Gravity.BOTTOM;
      super.addView((View)this.footerView, params);
      this.footerView.addOffsetListener(new OffsetListener() {
        @Override
        public void onStateChanged(int state) {
          switch(state) {
            case 0:
              RefreshLayout.this.onReleaseAction(1);
              break;
            case 2:
              RefreshLayout.this.startFooterRefresh();
          }

        }
      });
    }
  }

  private void setHeaderState(int state) {
    this.headerState = state;
  }

  /** The pull distance (px) past which a released header refreshes; kept negative, as attachHeader keeps it. */
  public final void setHeaderThreshold(int value) {
    this.headerThreshold = -value;
  }

  private void setFooterState(int state) {
    this.footerState = state;
  }

  private boolean isFooterState(int state) {
    return this.footerState == state;
  }

  private boolean isHeaderState(int state) {
    return this.headerState == state;
  }

  /**
   * Reports the distance and switches the footer state when the position (positive, pushed up)
   * crosses the threshold.
   * Reaching state 1 also ends any settle.
   */
  private void updateFooterProgress(int position) {
    if (this.footerAttached) {
      this.footerView.onPullDistance(position);
      if (position >= this.footerThreshold && isFooterState(0)) {
        this.footerView.onStateChanged(1);
        setFooterState(1);
        if (this.settling) {
          clearSettling();
        }
      } else if (position < this.footerThreshold && isFooterState(1)) {
        this.footerView.onStateChanged(0);
        setFooterState(0);
      }
    }
  }

  /**
   * Header counterpart of updateFooterProgress for negative offsets. Example with threshold -100:
   * -90 keeps state 0, -105 sends onStateChanged(1), and -95 afterwards sends onStateChanged(0).
   */
  private void updateHeaderProgress(int position) {
    if (this.headerAttached) {
      this.headerView.onPullDistance(position);
      if (position <= this.headerThreshold && isHeaderState(0)) {
        this.headerView.onStateChanged(1);
        setHeaderState(1);
        if (this.settling)
          clearSettling();
      } else if (position > this.headerThreshold && isHeaderState(1)) {
        this.headerView.onStateChanged(0);
        setHeaderState(0);
      }
    }
  }

  /**
   * attachHeader ignores the new view when a header already exists, so in that case this only
   * re-enables the existing one.
   */
  public final void enableHeader(boolean enabled) {
    if(enabled) {
      this.attachHeader(new RefreshHeader2(this.host));
      this.setHeaderAttached(true);
    } else {
      this.setHeaderAttached(false);
    }

  }

  /**
   * GONE drops the view from StackLayout's layout and, unless includeGone is set, from measuring.
   */
  private void setHeaderAttached(boolean attached) {
    this.headerAttached = attached;
    RefreshView view = this.headerView;
    if (view != null)
      ((View)view).setVisibility(attached ? View.VISIBLE : View.GONE);
  }

  private void setFooterAttached(boolean attached) {
    this.footerAttached = attached;
    RefreshView view = this.footerView;
    if (view != null)
      ((View)view).setVisibility(attached ? View.VISIBLE : View.GONE);
  }
  /**
   * Only the first footer is kept; a later view is ignored, but the footer is still enabled.
   */
  public final void setFooter(RefreshView view) {
    this.attachFooter(view);
    this.setFooterAttached(true);
  }

  /**
   * false asks for a release, which only acts while a refresh settle is in place.
   */
  public final void setHeaderRefreshing(boolean refreshing) {
    if(refreshing) {
      this.startHeaderRefresh();
    } else {
      this.onReleaseAction(0);
    }

  }

  /**
   * Footer counterpart of startHeaderRefresh; the run goes from 0 to 1.5 times footerThreshold and
   * is copied directly into scrollY. Example: threshold 80 runs to 120 before settling back to 80.
   */
  public void startFooterRefresh() {
    this.attachFooter((RefreshView)null);
    if(!this.footerRefreshing && !this.settling && this.scroller.isFinished()) {
      this.footerRefreshing = true;
      if(!this.footerAttached) {
        this.setRefreshEnabled(true);
        this.footerView.onForceRefresh();
        this.footerAttached = true;
      }

      this.scroller.startScroll(0, 0, 0, (int)((float)this.footerThreshold * 1.5F));
      this.postInvalidate();
    }

  }

  /**
   * As with setFooter, only the first header is kept.
   */
  public final void setHeader(RefreshView view) {
    this.attachHeader(view);
    this.setHeaderAttached(true);
  }
  // 0 releases the header, anything else the footer
  public void onReleaseAction(int target) {
    if (target == 0) {
      releaseHeader();
    } else {
      releaseFooter();
    }
  }
}
