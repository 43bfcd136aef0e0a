package com.evdavex.stable.container;

import android.content.Context;
import android.view.View;

import com.evdavex.stable.page.PageHost;
import com.evdavex.stable.touch.HitAreaLayout;

/**
 * The root view of a native page, the flex, hit-area layout its components expect: top-level
 * components are placed in it. The page it holds is told when it is shown or hidden.
 */
public class RootContainer extends HitAreaLayout {

  private PageHost page;

  public RootContainer(Context context) {
    super(context);
    // focus leaves a field for the root on blur (bridge.FocusTracker.clearFocus)
    setFocusableInTouchMode(true);
  }

  public void setPage(PageHost page) {
    this.page = page;
  }

  /**
   * Shown or hidden with itself and the views above it (a stopped activity's decor view is
   * hidden).
   */
  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (page != null) {
      page.onVisibilityChanged(isShown() ? VISIBLE : GONE);
    }
  }
}
