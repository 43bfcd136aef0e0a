/*
 * Lays out the list vertically and animates every scroll. scrollToPosition is replaced by a smooth
 * scroll at a speed tied to screen density. smoothScrollToPosition caps the time of early scroll
 * steps based on the list's current vertical offset. Both scrollers aim using this manager's own
 * scroll vector, and default layout params fill the width and wrap the height.
 */
package com.evdavex.stable.listview;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ListLayoutManager extends LinearLayoutManager {

  private final ListComponent listView;

  public ListLayoutManager(ListComponent listView) {
    // 1 selects vertical orientation and false means not reversed.
    super(listView.getContext(), 1, false);
    this.listView = listView;
  }

  @Override
  public void scrollToPosition(int pos) {
    LinearSmoothScroller scroller = new LinearSmoothScroller(listView.getContext()) {
      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel are the inverse of the density; e.g. at 480 dpi, 1/480 ≈ 0.0021
        // ms per pixel, so 480 pixels take about 1 ms.
        return 1.0f / displayMetrics.densityDpi;
      }

      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        return ListLayoutManager.this.computeScrollVectorForPosition(targetPosition);
      }
    };
    // Even a plain jump to a position goes through this smooth scroller.
    scroller.setTargetPosition(pos);
    startSmoothScroll(scroller);
  }

  @Override
  public RecyclerView.LayoutParams generateDefaultLayoutParams() {
    return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    LinearSmoothScroller scroller = new LinearSmoothScroller(listView.getContext()) {
      private int limit;
      private int step;
      private int remainder;

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
        float speed = super.calculateSpeedPerPixel(metrics);
        // step counts units of 10000 in the current offset, and limit splits the time for 10000
        // pixels across them; e.g. offset 30000 and speed 0.1 ms per pixel give step 3 and limit
        // (int)(1000 / 3) = 333 ms.
        step = Math.round(listView.getScrollOffsetY() / 10000);
        limit = (int) (10000 * speed / step);
        return speed;
      }

      @Override
      protected int calculateTimeForScrolling(int dt) {
        // Counts timing calls over this scroller's life; with step 3, calls 1 and 2 are capped at
        // limit and later calls are not.
        remainder++;
        int ret =  super.calculateTimeForScrolling(dt);
        // 前 step - 1 次滚动的耗时不超过 limit
        if (step > 1 && remainder < step) {
          return Math.min(limit, ret);
        } else {
          return ret;
        }
      }

      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        return ListLayoutManager.this.computeScrollVectorForPosition(targetPosition);
      }
    };
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }
}
