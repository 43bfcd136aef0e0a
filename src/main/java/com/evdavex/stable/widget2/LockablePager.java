package com.evdavex.stable.widget2;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager whose swiping can be turned off (the pages then change only when code selects one).
 * Subclasses and page listeners are told each selected page.
 */
public class LockablePager extends ViewPager {

	/** Told of the page that was selected. */
	public interface PageListener {
		void onPageSelected(int index);
	}

	private final List<PageListener> pageListeners = new ArrayList<PageListener>();
	private boolean swipeEnabled = true;

	public LockablePager(Context context) {
		super(context);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LockablePager.this.onPageSelected(position);
				for (PageListener listener : new ArrayList<PageListener>(pageListeners)) {
					listener.onPageSelected(position);
				}
			}
		});
	}

	protected void onPageSelected(int index) {
	}

	public void addPageListener(PageListener listener) {
		if (listener != null && !pageListeners.contains(listener)) {
			pageListeners.add(listener);
		}
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	public final boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	/** A layout was asked for and has not run yet. */
	public final boolean isLayoutPending() {
		return isLayoutRequested();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipeEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipeEnabled && super.onTouchEvent(ev);
	}
}
