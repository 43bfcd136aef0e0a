package com.evdavex.stable.scroll;

/**
 * 滚动容器：the inner scroller of a ScrollView2, vertical or horizontal. Offsets are along the
 * scroller's own axis.
 */
interface ScrollContainer {
	void setContent(ContentLayout content);

	void setScrollListener(ScrollEventDispatcher listener);

	void setScrollEndListener(ScrollEndListener listener);

	/** Offset of the scroll along its axis. */
	int getScrollOffset();

	/** Where the content ends along the axis, in this scroller's coordinates. */
	int getContentEnd();

	boolean canScrollDirection(int direction);

	void scrollTo(int x, int y);

	void smoothScrollToOffset(int x, int y);

	/** Scrolls to the start (View.FOCUS_UP / FOCUS_LEFT) or the end of the content. */
	boolean scrollToEdge(int direction);

	void setScrollBarVisible(boolean visible);

	boolean isScrollBarEnabled();

	void setEdgeColor(int color);

	void setOverScrollMode(int overScrollMode);

	void setBounceEnabled(boolean enabled);

	void setTouchEnabled(boolean enabled);

	void setScrollLocked(boolean locked);

	void setSmoothScrollingEnabled(boolean enabled);

	/** Stops a fling or drag at whole viewport pages. */
	void setPagingEnabled(boolean enabled);

	/** How much of a fling's speed is kept, in percent; 0 or less keeps all of it. */
	void setDeceleration(int deceleration);
}
