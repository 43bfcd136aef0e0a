/*
 * The vertical counterpart of the horizontal host: a ScrollView with one ContentLayout child whose
 * percent heights are resolved against the viewport before measuring. Code-driven scrolls are
 * hidden from the next onScrollChanged, and taps and paged flings are handled the same way as in
 * the horizontal host. A ScrollEffectHelper is fed layout, scroll changes, touches, drawing and
 * child additions or removals, and it draws after the children. fullScroll also sends the upper or
 * lower event itself when nothing moved.
 */
package com.evdavex.stable.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import com.apicloud.third.yoga.YogaNode;
import com.apicloud.third.yoga.YogaUnit;
import com.apicloud.third.yoga.YogaValue;
import com.evdavex.stable.sticky.ScrollEffectHelper;
import com.evdavex.stable.textstyle.StyleResolver;

import java.lang.reflect.Field;

/**
 * 垂直方向的滚动容器
 */
public class VerticalScrollHost extends ScrollView implements ScrollContainer {
	/**
	 * Static, so each constructor rewrites it for all instances with a third of the platform's
	 * scaled touch slop.
	 */
	private static int touchSlop;

	private static int tapTimeout = ViewConfiguration.getJumpTapTimeout();
	/**
	 * 边缘滚动效果
	 */
	private EdgeEffect edgeGlow;
	/**
	 * 滚动监听
	 */
	private ScrollEventDispatcher scrollListener;
	/**
	 * 轻触时回调的监听
	 */
	private ScrollEndListener scrollEndListener;

	private boolean scrollLocked;
	/**
	 * 是否启用touch事件
	 */
	private boolean touchEnabled = true;
	private boolean bounceEnabled = false;
	private ContentLayout content;
	private boolean pagingEnabled;
	private int deceleration;
	/**
	 * Cleared by onTouchEvent before the superclass sees ACTION_UP or ACTION_CANCEL, and set by
	 * fling if the superclass flings; afterwards it tells whether the gesture ended in a fling.
	 */
	private boolean flung;
	private ScrollEffectHelper touchHelper;
	/**
	 * Set by code-driven scrolls; the next onScrollChanged skips the listener and clears it.
	 */
	private boolean programmaticScroll;
	private float downX;
	private float downY;
	private long downTime;
	/**
	 * Keeps each child's percent height so it can be rescaled after the node has been given
	 * points.
	 */
	private final PercentSizes percentHeights = new PercentSizes();

	public VerticalScrollHost(Context context) {
		super(context, null, android.R.attr.scrollViewStyle);
		// The helper is created before setClipToPadding below, because the override of that method
		// calls it.
		touchHelper = new ScrollEffectHelper(this);
		setFillViewport(true);
		setClipToPadding(false);
		enableNestedScrolling(true);
		setVerticalScrollBarEnabled(true);
		setScrollBarSize(StyleResolver.fontIdToPx(4));
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		setVerticalFadingEdgeEnabled(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3;
	}

	@Override
	public void setEdgeColor(int color) {
		if (OVER_SCROLL_NEVER == getOverScrollMode()) {
			return;
		}
		applyEdgeColor(color);
	}

	@Override
	public boolean scrollToEdge(int direction) {
		return fullScroll(direction);
	}

	@Override
	public boolean canScrollDirection(int direction) {
		return canScrollVertically(direction);
	}

	@Override
	public void setScrollBarVisible(boolean visible) {
		setVerticalScrollBarEnabled(visible);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The helper draws after the children, so its output sits above the content.
		touchHelper.draw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The helper sees every event that reaches this view before the normal dispatch runs.
		touchHelper.dispatchTouch(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean isScrollBarEnabled() {
		return isVerticalScrollBarEnabled();
	}

	@Override
	public int getScrollOffset() {
		return getScrollY();
	}

	/**
	 * 使嵌套滚动效果生效
	 */
	public final void enableNestedScrolling(boolean enabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			super.setNestedScrollingEnabled(true);
		}
	}

	@Override
	public boolean fullScroll(int direction) {
		programmaticScroll = true;
		// False means nothing moved, e.g. already at the top; the edge event is then sent
		// directly. FOCUS_UP sends the upper event, and any other direction sends the lower one.
		boolean changed = super.fullScroll(direction);
		if (!changed && scrollListener != null) {
			if (direction == FOCUS_UP) {
				scrollListener.emitScrollToUpper();
			} else {
				scrollListener.emitScrollToLower();
			}
		}
		return changed;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		touchHelper.onLayout(changed, l, t, r, b);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the size of the height spec is used; content must be set before the first measure
		// because it is dereferenced here.
		int paddingSize = View.MeasureSpec.getSize(heightMeasureSpec);
		YogaNode rootNode = content.getYogaNode();
		int childCount = rootNode.getChildCount();
		for (int i = 0; i < childCount; i++) {
			YogaNode childNode = rootNode.getChildAt(i);
			// Overwrites the percent with a point value; the percent is kept so later measures rescale it.
			float height = percentHeights.resolve(childNode, childNode.getHeight(), paddingSize);
			if (!Float.isNaN(height)) {
				childNode.setHeight(height);
			}
			YogaValue minHeight = childNode.getMinHeight();
			// A percent minimum becomes points of the viewport height, e.g. 25 at 2000 px gives
			// 500; Yoga then holds points, so later measures leave it unchanged.
			if (minHeight != null && YogaUnit.PERCENT == minHeight.unit) {
				childNode.setMinHeight(minHeight.value / 100f * paddingSize);
			}
			YogaValue maxHeight = childNode.getMaxHeight();
			if (maxHeight != null && YogaUnit.PERCENT == maxHeight.unit) {
				childNode.setMaxHeight(maxHeight.value / 100f * paddingSize);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (scrollListener != null) {
			scrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}

	protected void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
		super.onScrollChanged(scrollX, scrollY, oldX, oldY);
		touchHelper.onScrollChanged(scrollX, scrollY, oldX, oldY);
		// Only scrolls not started by code reach the listener, while the helper sees every change.
		if (!programmaticScroll && scrollListener != null) {
			scrollListener.onScrolled(scrollX, scrollY, oldX, oldY);
		}
		programmaticScroll = false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Tracking runs before the enabled check, so taps still reach the listener while touch is
		// disabled, and the event is then consumed without scrolling.
		trackTouch(event);
		if (!touchEnabled) {
			return true;
		}
		// The helper may adjust the event before the ScrollView handles it.
		touchHelper.adjustTouch(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			flung = false;
			// The superclass may call fling here on ACTION_UP; if it does not, the nearest page is
			// snapped to.
			boolean handled = super.onTouchEvent(event);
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

	public void setClipToPadding(boolean clipToPadding) {
		super.setClipToPadding(clipToPadding);
		// A view that clips to its padding draws the pinned header below the top padding.
		touchHelper.setFixedTop(clipToPadding);
	}

	public void setOverScrollMode(int overScrollMode) {
		super.setOverScrollMode(overScrollMode);
	}

	@Override
	public void smoothScrollToOffset(int x, int y) {
		programmaticScroll = true;
		super.smoothScrollTo(x, y);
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
	public int getContentEnd() {
		// The content's bottom edge in this view's coordinates.
		return content.getBottom();
	}

	private void applyEdgeColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				// Q and later use the public setter. Older releases get one EdgeEffect shared by
				// the top and bottom glow fields through reflection; it is made on the first call
				// and only recolored after that, and any exception is swallowed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					super.setEdgeEffectColor(color);
				} else if (edgeGlow != null) {
					edgeGlow.setColor(color);
				} else {
					final Class<?> c = ScrollView.class;
					Field edgeGlowTop = c.getDeclaredField("mEdgeGlowTop");
					Field edgeGlowBottom = c.getDeclaredField("mEdgeGlowBottom");
					edgeGlowTop.setAccessible(true);
					edgeGlowBottom.setAccessible(true);
					edgeGlow = new EdgeEffect(getContext());
					edgeGlow.setColor(color);
					edgeGlowTop.set(this, edgeGlow);
					edgeGlowBottom.set(this, edgeGlow);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void setScrollListener(ScrollEventDispatcher controller) {
		this.scrollListener = controller;
	}

	@Override
	public void setScrollLocked(boolean locked) {
		this.scrollLocked = locked;
	}

	@Override
	public void setScrollEndListener(ScrollEndListener listener) {
		this.scrollEndListener = listener;
	}

	@Override
	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	@Override
	public void setContent(ContentLayout content) {
		if (this.content != null) {
			super.removeView(this.content);
		}
		this.content = content;
		// 子视图充满父视图
		super.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 内容视图的子视图增加/删除时通知 touchHelper
		this.content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				touchHelper.onViewAdded(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				touchHelper.onViewRemoved(child);
			}
		});
	}

	private final void trackTouch(MotionEvent event) {
		int action = event.getAction();
		// Raw screen coordinates keep the tap check independent of the view's own scrolling during
		// the press.
		float y = event.getRawY();
		float x = event.getRawX();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
			downTime = SystemClock.elapsedRealtime();
			return;
		}
		// Move events fall through; only an ACTION_UP within the tap limits notifies the listener.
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
	 * 分页滚动: a drag or fling that ends stops at a whole page (the viewport height).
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
	public void fling(int velocityY) {
		if (pagingEnabled) {
			flung = true;
			// With paging on, the fling becomes a one-page move: a positive velocity goes to the
			// next page, and any other velocity goes to the previous one.
			snapToPage(velocityY > 0 ? 1 : -1);
			return;
		}
		// A positive deceleration is a percentage of the velocity, e.g. 50 turns 4000 into 2000;
		// otherwise the velocity is unchanged.
		super.fling(deceleration > 0 ? velocityY * deceleration / 100 : velocityY);
	}
	/**
	 * Scrolls to the next page (direction 1), the previous one (-1) or the nearest one (0).
	 */
	private void snapToPage(int direction) {
		// The page size is the viewport height; nothing happens before layout or while no content
		// is set.
		int page = getHeight();
		if (page <= 0 || content == null) {
			return;
		}
		int current = getScrollY();
		int index;
		// With height 1000 and offset 1500, next gives index 2; previous rounds up to 2 and steps
		// back to 1; nearest rounds 1.5 to 2. An exact offset of 2000 still gives 1 as the
		// previous page.
		if (direction > 0) {
			index = current / page + 1;
		} else if (direction < 0) {
			index = (current + page - 1) / page - 1;
		} else {
			index = Math.round((float) current / page);
		}
		// The target is clamped between 0 and the last full-page offset, e.g. content 2500 high
		// allows at most 1500.
		int target = Math.max(0, Math.min(index * page, Math.max(0, content.getHeight() - page)));
		super.smoothScrollTo(0, target);
	}
}
