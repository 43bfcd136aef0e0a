package com.evdavex.stable.listview;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The layout listeners a list-view can carry.
 */
final class ScrollListeners {
  private static final RecyclerView.OnScrollListener DEFAULT = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      // A drag of the list closes the soft keyboard an input in a cell opened.
      if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
        View focused = recyclerView.findFocus();
        if (focused != null) {
          InputMethodManager imm = (InputMethodManager) recyclerView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
          }
          focused.clearFocus();
        }
      }
    }
  };

  private ScrollListeners() {
  }

  static RecyclerView.OnScrollListener defaultListener() {
    return DEFAULT;
  }
}
