package com.evdavex.stable.listview;

import android.view.View;

/**
 * A fixed row (list-header or list-footer) of a list-view.
 */
final class ItemEntry {
  final View view;

  ItemEntry(View view) {
    this.view = view;
  }
}
