/*
 * Mutable integer rectangle copied from a view's layout edges, with value equality over the four
 * edges and a bracketed "[l,t,r,b]" text form. A float scale can be set but plays no part in
 * equality, hashing or the text.
 */
package com.evdavex.stable.frame;

import android.view.View;

public final class ViewBounds {
  public int left, top, right, bottom;
  private float scale;

  public ViewBounds() {
  }

  public ViewBounds(float scale) {
    this.scale = scale;
  }

  /**
   * Clears the builder first, so its earlier contents are lost; e.g. edges 0, 10, 100, 50 give
   * "[0,10,100,50]".
   */
  public String appendTo(StringBuilder sb) {
    sb.setLength(0);
    sb.append('[');
    sb.append(left);
    sb.append(',').append(top);
    sb.append(",").append(right);
    sb.append(',').append(bottom);
    sb.append(']');
    return sb.toString();
  }

  /**
   * A width or height of zero or less counts as empty.
   */
  public final boolean isEmptyRect() {
    return (left >= right || top >= bottom);
  }

  public void reset() {
    bottom = top = right = left = 0;
  }

  /**
   * A null view leaves the earlier values untouched.
   */
  public void setFromView(View v) {
    if (v != null) {
      left = v.getLeft();
      top = v.getTop();
      right = v.getRight();
      bottom = v.getBottom();
    }
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) {
      return false;
    }
    // Scale is not compared, so two bounds that differ only in scale are equal.
    if (getClass() == obj.getClass()) {
      ViewBounds other = (ViewBounds) obj;
      return left == other.left && top == other.top
          && right == other.right && bottom == other.bottom;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int result = left;
    result = 31 * result + top;
    result = 31 * result + right;
    result = 31 * result + bottom;
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(32);
    appendTo(sb);
    return sb.toString();
  }
}
