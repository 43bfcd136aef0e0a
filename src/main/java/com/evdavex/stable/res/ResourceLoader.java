package com.evdavex.stable.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pfl.nexparcel.R;

/**
 * The engine's built-in images.
 */
public final class ResourceLoader {

  private ResourceLoader() {
  }

  /** The arrow a pull-to-refresh header turns while it is pulled. */
  public static Drawable getArrowDrawable(Context context) {
    return context.getResources().getDrawable(R.drawable.refresh_arrow, context.getTheme());
  }
}
