package com.evdavex.stable.container;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view of a native page: top-level components are placed in it.
 */
public class RootContainer extends FrameLayout {

  public RootContainer(Context context) {
    super(context);
  }
}
