package com.evdavex.stable.listview;

import android.graphics.PointF;
import android.util.DisplayMetrics;

public class ListLayoutManager extends com.evdavex.stable.h2.f {

  private final ListComponent listView;

  public ListLayoutManager(ListComponent listView) {
    super(listView.getContext(), 1, false);
    this.listView = listView;
  }

  @Override
  public void i(int pos) {
    com.evdavex.stable.h2.g scroller = new com.evdavex.stable.h2.g(listView.getContext()) {
      @Override
      protected float a(DisplayMetrics displayMetrics) {
        // Speed is inversely scaled by screen density.
        return 1.0f / displayMetrics.densityDpi;
      }

      @Override
      public PointF e(int targetPosition) {
        return ListLayoutManager.this.a(targetPosition);
      }
    };
    scroller.b(pos);
    b(scroller);
  }

  @Override
  public com.evdavex.stable.h2.j.n c() {
    return new com.evdavex.stable.h2.j.n(-1, -2);
  }

  @Override
  public void a(com.evdavex.stable.h2.j recyclerView, com.evdavex.stable.h2.j.w state, int position) {
    com.evdavex.stable.h2.g scroller = new com.evdavex.stable.h2.g(listView.getContext()) {
      private int limit;
      private int step;
      private int remainder;

      @Override
      public float a(DisplayMetrics metrics) {
        float speed = super.a(metrics);
        // Step is the scroll offset in units of 10000, rounded down by integer division before
        // Math.round.
        step = Math.round(listView.getScrollOffsetY() / 10000);
        // Limit spreads 10000 units of travel time across step slices.
        limit = (int) (10000 * speed / step);
        return speed;
      }

      @Override
      public int d(int dt) {
        // Counts how many time slices have been computed for this scroll.
        remainder++;
        int ret =  super.d(dt);
        // 前 step - 1 次滚动的耗时不超过 limit
        if (step > 1 && remainder < step) {
          return Math.min(limit, ret);
        } else {
          return ret;
        }
      }

      @Override
      public PointF e(int targetPosition) {
        return ListLayoutManager.this.a(targetPosition);
      }
    };
    scroller.b(position);
    b(scroller);
  }
}
