package com.evdavex.stable.listview;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of a list-view: its scrolling can be turned off, it carries the list's scroll
 * dispatchers, and one replaceable layout listener (ScrollListeners).
 */
class ListRecycler extends RecyclerView {
  private boolean scrollEnabled = true;
  private OnScrollListener layoutListener;

  ListRecycler(Context context) {
    super(context);
  }

  /**
   * Replaces the layout listener; null removes it.
   */
  void setScrollListener(OnScrollListener listener) {
    if (layoutListener != null) {
      removeOnScrollListener(layoutListener);
    }
    layoutListener = listener;
    if (listener != null) {
      addOnScrollListener(listener);
    }
  }

  /**
   * Sets the layout listener, replacing one already there, so it is never added twice.
   */
  void addScrollListener(OnScrollListener listener) {
    setScrollListener(listener);
  }

  void addScrollHelper(ScrollDispatcher helper) {
    addOnScrollListener(helper);
  }

  void removeScrollHelper(ScrollDispatcher helper) {
    removeOnScrollListener(helper);
  }

  void setScrollEnabled(boolean enabled) {
    this.scrollEnabled = enabled;
  }

  /**
   * How many rows that went off screen are kept ready to come back without binding again.
   */
  void setItemCacheSize(int size) {
    if (size > 0) {
      setItemViewCacheSize(size);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return scrollEnabled && super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return scrollEnabled && super.onTouchEvent(event);
  }
}
