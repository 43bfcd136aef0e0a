/*
 * A horizontal scroll container that holds one ContentLayout child and resolves that child's
 * percent widths against the viewport before each measure. It forwards scroll and overscroll
 * callbacks to a ScrollEventDispatcher. Code-driven scrolls raise a flag that makes the next
 * onScrollChanged skip the dispatcher, and that call clears the flag again. Touches are tracked on
 * raw screen coordinates so that a short, still press reaches the ScrollEndListener as a tap. With
 * paging on, onTouchEvent and fling share the flung flag so that each gesture ends on a whole-page
 * boundary.
 */
package com.evdavex.stable.scroll;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;

import com.apicloud.third.yoga.YogaNode;
import com.apicloud.third.yoga.YogaUnit;
import com.apicloud.third.yoga.YogaValue;
import com.evdavex.stable.textstyle.StyleResolver;

import java.lang.reflect.Field;

class HorizontalScrollHost extends HorizontalScrollView implements ScrollContainer {
	/**
	 * 边缘滚动效果
	 */
	private EdgeEffect edgeEffect;

	private boolean scrollLocked;
	private boolean bounceEnabled;
	private boolean touchEnabled = true;
	/**
	 * Set by scrollTo, smoothScrollToOffset and fullScroll, then cleared by the next
	 * onScrollChanged, which skips the listener for that call.
	 */
	private boolean programmaticScroll;

	private ScrollEventDispatcher scrollListener;

	private ScrollEndListener scrollEndListener;
	private ContentLayout content;
	private boolean pagingEnabled;
	private int deceleration;
	/**
	 * Cleared before the superclass sees ACTION_UP or ACTION_CANCEL, and set by fling if the
	 * superclass flings; afterwards it tells whether the gesture ended in a fling.
	 */
	private boolean flung;
	/**
	 * Static, so every instance shares it and each constructor rewrites it with a third of the
	 * platform's scaled touch slop.
	 */
	private static int touchSlop;
	private static int tapTimeout = ViewConfiguration.getJumpTapTimeout();
	private final PercentSizes percentWidths = new PercentSizes();
	private float downX;
	private float downY;
	private long downTime;

	public HorizontalScrollHost(Context context) {
		super(context, null, android.R.attr.horizontalScrollViewStyle);
		setFillViewport(true);
		setClipToPadding(false);
		enableNestedScrolling(true);
		setHorizontalScrollBarEnabled(true);
		setScrollBarSize(StyleResolver.fontIdToPx(4));
		setScrollBarStyle(HorizontalScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
		setHorizontalFadingEdgeEnabled(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3;
	}

	@Override
	public void setEdgeColor(int color) {
		// With overscroll disabled no glow is drawn, so the color is not applied.
		if (OVER_SCROLL_NEVER == getOverScrollMode()) {
			return;
		}
		applyEdgeColor(color);
	}

	@Override
	public void smoothScrollToOffset(int x, int y) {
		programmaticScroll = true;
		super.smoothScrollTo(x, y);
	}

	@Override
	public boolean scrollToEdge(int direction) {
		return fullScroll(direction);
	}

	@Override
	public boolean canScrollDirection(int direction) {
		return canScrollHorizontally(direction);
	}

	@Override
	public void setScrollBarVisible(boolean visible) {
		setHorizontalScrollBarEnabled(visible);
	}

	@Override
	public boolean isScrollBarEnabled() {
		return isHorizontalScrollBarEnabled();
	}

	public final void enableNestedScrolling(boolean enabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			super.setNestedScrollingEnabled(true);
		}
	}

	@Override
	public boolean fullScroll(int direction) {
		programmaticScroll = true;
		return super.fullScroll(direction);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the size of the width spec is used, whatever its mode; content must be set before
		// the first measure because it is dereferenced here.
		int paddingSize = View.MeasureSpec.getSize(widthMeasureSpec);
		YogaNode rootNode = content.getYogaNode();
		int childCount = rootNode.getChildCount();
		for (int i = 0; i < childCount; i++) {
			YogaNode childNode = rootNode.getChildAt(i);
			// The value is replaced with absolute points; the percent is kept so a later width
			// change rescales it.
			float width = percentWidths.resolve(childNode, childNode.getWidth(), paddingSize);
			if (!Float.isNaN(width)) {
				childNode.setWidth(width);
			}
			YogaValue minWidth = childNode.getMinWidth();
			// A percent minimum becomes points of the viewport width, e.g. 50 at 1080 px gives
			// 540; Yoga then holds points, so later measures find no percent here.
			if (minWidth != null && YogaUnit.PERCENT == minWidth.unit) {
				childNode.setMinWidth(minWidth.value / 100f * paddingSize);
			}
			YogaValue maxWidth = childNode.getMaxWidth();
			if (maxWidth != null && YogaUnit.PERCENT == maxWidth.unit) {
				childNode.setMaxWidth(maxWidth.value / 100f * paddingSize);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (scrollListener != null) {
			scrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}

	protected void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
		super.onScrollChanged(scrollX, scrollY, oldX, oldY);
		if (!programmaticScroll) {
			if (scrollListener != null) {
				scrollListener.onScrolled(scrollX, scrollY, oldX, oldY);
			}
		}
		programmaticScroll = false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Tracking runs before the enabled check, so taps are still reported while touch scrolling
		// is off and the event is consumed.
		trackTouch(event);
		if (!touchEnabled) {
			return true;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			flung = false;
			boolean handled = super.onTouchEvent(event);
			// The superclass may have called fling during ACTION_UP; if it did not, the drag snaps
			// to the nearest page.
			if (pagingEnabled && !flung) {
				snapToPage(0);
			}
			return handled;
		}
		return super.onTouchEvent(event);
	}

	public void scrollTo(int x, int y) {
		programmaticScroll = true;
		super.scrollTo(x, y);
	}

	@Override
	public void setOverScrollMode(int overscrollivity) {
		super.setOverScrollMode(overscrollivity);
	}

	@Override
	public void setBounceEnabled(boolean enabled) {
		this.bounceEnabled = enabled;
	}

	protected void notifyScrollEnd() {
		if (scrollEndListener != null) {
			scrollEndListener.onTap();
		}
	}

	@Override
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	@Override
	public void setScrollListener(ScrollEventDispatcher controller) {
		this.scrollListener = controller;
	}

	@Override
	public void setScrollEndListener(ScrollEndListener listener) {
		this.scrollEndListener = listener;
	}

	@Override
	public int getContentEnd() {
		return content.getRight();
	}

	@Override
	public void setScrollLocked(boolean scrollLocked) {
		this.scrollLocked = scrollLocked;
	}

	@Override
	public int getScrollOffset() {
		return getScrollX();
	}

	@Override
	public void setContent(ContentLayout content) {
		if (this.content != null) {
			super.removeView(this.content);
		}
		this.content = content;
		// removeView first keeps a single child, as HorizontalScrollView allows only one.
		super.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void applyEdgeColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				// Q and later use the public setter. Older releases get one EdgeEffect shared by
				// both private glow fields through reflection; it is made on the first call and
				// only recolored after that, and any exception is swallowed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					super.setEdgeEffectColor(color);
				} else if (edgeEffect != null) {
					edgeEffect.setColor(color);
				} else {
					final Class<?> c = HorizontalScrollView.class;
					Field edgeGlowLeft = c.getDeclaredField("mEdgeGlowLeft");
					Field edgeGlowRight = c.getDeclaredField("mEdgeGlowRight");
					edgeGlowLeft.setAccessible(true);
					edgeGlowRight.setAccessible(true);
					edgeEffect = new EdgeEffect(getContext());
					edgeEffect.setColor(color);
					edgeGlowLeft.set(this, edgeEffect);
					edgeGlowRight.set(this, edgeEffect);
				}
			} catch (Exception e) {
			}
		}
	}

	private void trackTouch(MotionEvent event) {
		int action = event.getAction();
		// Raw screen coordinates keep the tap check independent of the view's own scrolling during
		// the press.
		float x = event.getRawX();
		float y = event.getRawY();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
			downTime = SystemClock.elapsedRealtime();
			return;
		}
		if (action == MotionEvent.ACTION_UP && isTap(x, y)) {
			notifyScrollEnd();
		}
	}

	/**
	 * 按按下时长与位移判断是否为轻触
	 */
	private final boolean isTap(float x, float y) {
		// A tap lasts at most the jump tap timeout and moves at most touchSlop on each axis, e.g.
		// 8 px when the scaled slop is 24 px.
		long time = SystemClock.elapsedRealtime() - downTime;
		float deltaX = Math.abs(x - downX);
		float deltaY = Math.abs(y - downY);
		return (time <= tapTimeout && deltaX <= touchSlop && deltaY <= touchSlop);
	}

	/**
	 * 分页滚动: a drag or fling that ends stops at a whole page (the viewport width).
	 */
	@Override
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public void setDeceleration(int deceleration) {
		this.deceleration = deceleration;
	}

	@Override
	public void fling(int velocityX) {
		// With paging on, the fling becomes a one-page move: a positive velocity goes to the next
		// page, and any other velocity goes to the previous one.
		if (pagingEnabled) {
			flung = true;
			snapToPage(velocityX > 0 ? 1 : -1);
			return;
		}
		// A positive deceleration scales the velocity as a percentage, e.g. 50 turns 3000 into
		// 1500; zero or a negative value leaves the velocity unchanged.
		super.fling(deceleration > 0 ? velocityX * deceleration / 100 : velocityX);
	}
	/**
	 * Scrolls to the next page (direction 1), the previous one (-1) or the nearest one (0).
	 */
	private void snapToPage(int direction) {
		// The viewport width is the page size; nothing happens before layout has given a width or
		// while no content is set.
		int page = getWidth();
		if (page <= 0 || content == null) {
			return;
		}
		int current = getScrollX();
		int index;
		// With width 1000 and offset 1500, next gives index 2; previous rounds up to 2 and steps
		// back to 1; nearest rounds 1.5 to 2. An exact offset of 2000 also gives 1 as the previous
		// page.
		if (direction > 0) {
			index = current / page + 1;
		} else if (direction < 0) {
			index = (current + page - 1) / page - 1;
		} else {
			index = Math.round((float) current / page);
		}
		// The target is clamped between 0 and the last full-page offset, e.g. content 2500 wide
		// with page 1000 allows at most 1500.
		int target = Math.max(0, Math.min(index * page, Math.max(0, content.getWidth() - page)));
		super.smoothScrollTo(target, 0);
	}
}
