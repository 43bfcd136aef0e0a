package com.evdavex.stable.container;

import android.view.MotionEvent;

/**
 * A movable child of a ContainerHost.
 */
public interface ContainerItem {

  void setContainer(ContainerHost container);

  void onTouch(MotionEvent event);

  void fireChange(int source, int left, int top, int width, int height);

  void setTouchDirection(int direction);

  int getOffsetX();

  int getOffsetY();

  boolean isAllowedDirection(int direction);

  boolean isInertia();

  boolean isScrollable();

  boolean isOutOfBounds();

  int getScaledWidth();

  int getScaledHeight();
}
