/*
 * Turns a scroll host's scroll and overscroll callbacks into script events on the node's emitter:
 * scroll with offsets and deltas, and scrolltoupper or scrolltolower when an edge or threshold is
 * reached. Each event is sent only when its flag is on and an emitter exists, and the two edge
 * events share one throttle timer.
 */
package com.evdavex.stable.scroll;

import com.evdavex.stable.widget4.ScreenMetrics;
import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.script.ScriptObject;

class ScrollEventDispatcher {
	private final ScrollView2 node;
	private final EventData eventParams;
	private ModuleContext pageContext;
	private ScriptObject eventEmitter;
	private int scrollPosition;
	private int previousScrollY;
	private int topThreshold;
	private int bottomThreshold;
	private int lastPosition;
	private int scrollDeltaX;
	private int scrollDeltaY;
	/**
	 * 是否启用滚动事件
	 */
	private boolean scrollEventEnabled;
	/**
	 * 是否启用滚动到底部监听
	 */
	private boolean bottomEventEnabled;
	/**
	 * 是否启用滚动到顶部监听
	 */
	private boolean topEventEnabled;
	private long lastEventTime;

	public ScrollEventDispatcher(ModuleContext moduleContext, ScrollView2 node) {
		this.eventParams = new EventData();
		this.topThreshold = 0;
		this.bottomThreshold = 0;
		this.pageContext = moduleContext;
		this.node = node;
		// This may be null when the object store has nothing for the node, so every emit checks
		// for it.
		this.eventEmitter = moduleContext.getObjectStore().typeOf(node);
	}

	/**
	 * 设置是否启用滚动监听
	 */
	public void setScrollEventEnabled(boolean enabled) {
		this.scrollEventEnabled = enabled;
	}

	/**
	 * 设置滚动到底部监听
	 */
	public void setBottomEventEnabled(boolean enabled) {
		this.bottomEventEnabled = enabled;
	}

	/**
	 * 设置滚动到顶部监听
	 */
	public void setTopEventEnabled(boolean enabled) {
		this.topEventEnabled = enabled;
	}

	/**
	 * 底部偏移量,拖到距离边缘一定时触发滚动事件
	 */
	public void setBottomThreshold(int threshold) {
		this.bottomThreshold = threshold;
	}

	/**
	 * 顶部偏移量,拖到距离边缘一定时触发滚动事件
	 */
	public void setTopThreshold(int threshold) {
		this.topThreshold = threshold;
	}

	/**
	 * 通知到顶部
	 */
	void emitScrollToUpper() {
		if (topEventEnabled && eventEmitter != null && isThrottleElapsed()) {
			eventEmitter.invokeFunction("scrolltoupper", null);
		}
	}

	/**
	 * The deltas pass through fields so emitScroll can read them, and they are zeroed afterwards,
	 * so any other emitScroll call reports zero deltas.
	 */
	public final void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		this.scrollDeltaX = scrollX - oldScrollX;
		this.scrollDeltaY = scrollY - oldScrollY;
		emitScroll(scrollX, scrollY);
		this.scrollDeltaX = 0;
		this.scrollDeltaY = 0;
	}

	/**
	 * 通知到底部
	 */
	void emitScrollToLower() {
		if (bottomEventEnabled && eventEmitter != null && isThrottleElapsed()) {
			eventEmitter.invokeFunction("scrolltolower", null);
		}
	}

	public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// The direction is taken on the view's own axis (x for horizontal views).
		int position = node.isIdle() ? scrollX : scrollY;
		boolean isScrollingUp = position < previousScrollY;
		// scrollPosition keeps the raw scrollX argument whichever axis is in use, while
		// previousScrollY holds the axis position.
		this.scrollPosition = scrollX;
		this.previousScrollY = position;
		if (!node.isIdle()) {
			scrollX = scrollY;
		}
		if (!node.isIdle()) {
			clampedX = clampedY;
		}
		// Clamped past the start means the far edge. Clamped at 0, or inside topThreshold while
		// moving toward the start, means the near edge.
		if (clampedX && scrollX > 0) {
			emitScrollToLower();
			return;
		} else if (clampedX && scrollX == 0 || scrollX < topThreshold && isScrollingUp) {
			emitScrollToUpper();
			return;
		}
		// Otherwise the lower event needs the viewport end within bottomThreshold of the scroller
		// size, plus either a step larger than ScreenMetrics.dpThreshold since the last check or
		// an exact end. For example, size 3000, threshold 100 and main size 800 need an offset of
		// at least 2100.
		int size = node.getScrollerSize();
		int realOffset = size - bottomThreshold;
		int offset = node.getMainAxisSize() + scrollX;
		boolean scrollCheck = scrollX - lastPosition > ScreenMetrics.dpThreshold || offset == size;
		this.lastPosition = scrollX;
		if (offset < realOffset || !scrollCheck) {
			return;
		}
		emitScrollToLower();
	}

	/**
	 * 事件节流: 距上次调用超过 200ms 才放行
	 */
	private boolean isThrottleElapsed() {
		long currentTime = System.currentTimeMillis();
		// lastEventTime is updated even on rejection, so calls closer than 200 ms apart keep edge
		// events blocked until a pause.
		boolean result = (currentTime - lastEventTime) > 200;
		this.lastEventTime = currentTime;
		return result;
	}

	/**
	 * 通知滚动事件
	 */
	final void emitScroll(int x, int y) {
		// The same EventData is overwritten for every event, and all values pass through
		// StyleResolver.convertInt first.
		if (scrollEventEnabled && eventEmitter != null) {
			int iX = StyleResolver.convertInt(x);
			int iY = StyleResolver.convertInt(y);
			eventParams.put("scrollLeft", iX);
			eventParams.put("scrollTop", iY);
			// 滚动的坐标
			eventParams.put("x", iX);
			eventParams.put("y", iY);
			// 滚动的距离
			int deltaX = StyleResolver.convertInt(scrollDeltaX);
			int deltaY = StyleResolver.convertInt(scrollDeltaY);
			eventParams.put("deltaX", deltaX);
			eventParams.put("deltaY", deltaY);

			int scrollHeight = StyleResolver.convertInt(node.getCrossAxisSize());
			int scrollWidth = StyleResolver.convertInt(node.getContentCrossSize());

			eventParams.put("scrollHeight", scrollHeight);
			eventParams.put("scrollWidth", scrollWidth);
			eventEmitter.invokeFunction("scroll", eventParams);
		}
	}
}
