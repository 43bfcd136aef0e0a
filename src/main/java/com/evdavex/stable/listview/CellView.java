/*
 * Provides a list cell container that can derive its height from its width through an aspect
 * ratio. It drops layout requests while list layout is suspended. It carries a type id hashed from
 * its cell type name, which matchesTypeId compares against the adapter's ids.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.StringUtils;

public class CellView extends ComponentNode {

  private String cellType;
  /**
   * Starts as the hash of "cell", the same id the adapter gives items that have no named type.
   */
  private int cellTypeId = ListAdapter.defaultTypeId;
  /**
   * Any value not above zero turns aspect-ratio measuring off.
   */
  private float aspectRatio = (float) Integer.MIN_VALUE;

  public CellView(ModuleContext context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (aspectRatio > 0) {
      int width, height;
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      // Applies only when the width is fixed and the height is not; e.g. width 300 EXACTLY, height
      // AT_MOST 200, ratio 1.5: height = min(300, 200) = 200, then round(200 / 1.5) = 133 as an
      // exact height.
      if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
          height = Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        } else {
          height = width;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(height / aspectRatio), MeasureSpec.EXACTLY);
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
  }

  @Override
  public void requestLayout() {
    // While suspended the request is dropped, not deferred.
    if (!ListSettings.isLayoutSuspended()) {
      super.requestLayout();
    }
  }

  public void setCellType(String cellType) {
    this.cellType = cellType;
    this.cellTypeId = StringUtils.hashOf(cellType);
  }

  public boolean matchesTypeId(int targetId) {
    return cellTypeId == targetId;
  }

  @Override
  public String toString() {
    return "[cell]";
  }
}
