package com.evdavex.stable.container;

import android.view.View;

/**
 * A container whose children live in an inner content view: children are counted and removed
 * there.
 */
public interface PagerProvider {

  int getContentChildCount();

  void removeContentView(View view);
}
