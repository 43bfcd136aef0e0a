package com.evdavex.stable.listview;

import android.view.View;

/**
 * Told when an item of a list or swiper is tapped or long-pressed, with its position.
 */
public interface ItemListener {
  void onItemClick(View parent, View view, int position);

  void onItemLongClick(View view, int position);
}
