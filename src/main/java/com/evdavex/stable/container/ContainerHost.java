package com.evdavex.stable.container;

import android.view.View;

/**
 * An area that places movable children.
 */
public interface ContainerHost {

  void setChildPosition(View child, int x, int y);

  int getWidth();

  int getHeight();
}
