/*
 * Stacks its children over one another inside its padding, placing each by its own gravity and
 * margins. Measuring takes the largest child plus margins and padding, then resolves that against
 * the parent's specs. When either dimension is not exact, match-parent children may be measured
 * again against the final size. Layout then places each visible child; RefreshLayout relies on
 * negative margins here to park its header above and its footer below the visible area.
 */
package com.evdavex.stable.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import com.evdavex.stable.layout2.FlexContainer;

import java.util.ArrayList;

public class StackLayout extends ViewGroup {

  /**
   * When true, GONE children are measured too; layout still skips them.
   */
  boolean includeGone = false;

  /**
   * Reused across measure passes and cleared at the start of each.
   */
  private final ArrayList<View> matchParentChildren = new ArrayList<>(1);

  public StackLayout(Context context) {
    super(context);
  }

  /**
   * Positions are relative to this view, so the box runs from the padding to the size minus the
   * padding. forceLeftGravity makes right-gravity children fall through to left placement;
   * onLayout passes false.
   */
  void layoutChildren(int left, int top, int right, int bottom,
      boolean forceLeftGravity) {
    int count = this.getChildCount();
    int parentLeft = this.getPaddingLeft();
    int parentRight = right - left - this.getPaddingRight();
    int parentTop = this.getPaddingTop();
    int parentBottom = bottom - top - this.getPaddingBottom();

    for (int i = 0; i < count; ++i) {
      View child = this.getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        int width = child.getMeasuredWidth();
        int measuredHeight = child.getMeasuredHeight();
        int gravity = params.gravity;
        // -1 is the unset default from LayoutParams and means start and top.
        if (gravity == -1) {
          gravity = Gravity.START | Gravity.TOP;
        }

        // Horizontal gravity is resolved against the layout direction, so START and END become
        // LEFT or RIGHT; vertical gravity needs no resolving.
        int absoluteGravity = Gravity.getAbsoluteGravity(gravity, this.getLayoutDirection());
        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontalGravity = absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int childLeft;
        int childTop;
        switch (horizontalGravity) {
          case Gravity.CENTER_HORIZONTAL:
            // Centers in the padded box, then shifts by the margin difference. Example: box 0 to
            // 300, width 100, leftMargin 10 and rightMargin 0 give 110.
            childLeft = (parentRight - parentLeft - width) / 2 + parentLeft + params.leftMargin - params.rightMargin;
            break;
          case Gravity.RIGHT:
            if (!forceLeftGravity) {
              childLeft = parentRight - width - params.rightMargin;
              break;
            }
          default:
            childLeft = parentLeft + params.leftMargin;
        }

        switch (verticalGravity) {
          case Gravity.CENTER_VERTICAL:
            childTop = (parentBottom - parentTop - measuredHeight) / 2 + parentTop + params.topMargin - params.bottomMargin;
            break;
          case Gravity.TOP:
            // A negative topMargin moves the child above the box. A header of height 100 with
            // topMargin -100 gets childTop paddingTop - 100 and ends at paddingTop.
            childTop = parentTop + params.topMargin;
            break;
          case Gravity.BOTTOM:
            // A negative bottomMargin pushes the child below the box. A footer of height 80 with
            // bottomMargin -80 gets childTop parentBottom, right under the box.
            childTop = parentBottom - measuredHeight - params.bottomMargin;
            break;
          default:
            childTop = parentTop + params.topMargin;
        }

        child.layout(childLeft, childTop, childLeft + width, childTop + measuredHeight);
      }
    }

  }

  @Override
  protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams params) {
    // Params of any other type are converted through generateLayoutParams(params) before the child
    // is added.
    return params instanceof LayoutParams;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    this.layoutChildren(left, top, right, bottom, false);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int count = this.getChildCount();
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    // Children matching the parent are measured again once this layout's size is known
    boolean measureMatchParentChildren =
        widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY;
    this.matchParentChildren.clear();

    int childState = 0;
    int maxWidth = 0;
    int maxHeight = 0;

    for (int i = 0; i < count; ++i) {
      View child = this.getChildAt(i);
      if (this.includeGone || child.getVisibility() != View.GONE) {
        // Measured against this layout's own specs, with no space used by earlier children.
        this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + params.leftMargin + params.rightMargin);
        maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
        // Collects the children's too-small flags so resolveSizeAndState can pass them on; the
        // height bits are shifted into place below.
        childState = ViewGroup.combineMeasuredStates(childState, child.getMeasuredState());
        if (measureMatchParentChildren
            && (params.width == LayoutParams.MATCH_PARENT || params.height == LayoutParams.MATCH_PARENT)) {
          this.matchParentChildren.add(child);
        }
      }
    }

    maxWidth += this.getPaddingLeft() + this.getPaddingRight();
    maxHeight += this.getPaddingTop() + this.getPaddingBottom();
    maxHeight = Math.max(maxHeight, this.getSuggestedMinimumHeight());
    maxWidth = Math.max(maxWidth, this.getSuggestedMinimumWidth());
    this.setMeasuredDimension(ViewGroup.resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
        ViewGroup.resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    int size = this.matchParentChildren.size();
    // A single match-parent child keeps its first measurement; two or more are measured again.
    if (size > 1) {
      for (int i = 0; i < size; ++i) {
        View child = this.matchParentChildren.get(i);
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        int childWidthSpec;
        int childHeightSpec;
        if (params.width == LayoutParams.MATCH_PARENT) {
          // The exact size is this layout's measured width minus padding and the child's margins.
          childWidthSpec = MeasureSpec.makeMeasureSpec(
              this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() - params.leftMargin
                  - params.rightMargin,
              MeasureSpec.EXACTLY);
        } else {
          // A dimension that is not match-parent is measured again with the normal child spec,
          // less the same padding and margins.
          childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
              this.getPaddingLeft() + this.getPaddingRight() + params.leftMargin + params.rightMargin,
              params.width);
        }

        if (params.height == LayoutParams.MATCH_PARENT) {
          childHeightSpec = MeasureSpec.makeMeasureSpec(
              this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom() - params.topMargin
                  - params.bottomMargin,
              MeasureSpec.EXACTLY);
        } else {
          childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
              this.getPaddingTop() + this.getPaddingBottom() + params.topMargin + params.bottomMargin,
              params.height);
        }

        child.measure(childWidthSpec, childHeightSpec);
      }
    }

  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    // Children added without params fill this layout.
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(this.getContext(), attrs);
  }

  @Override
  protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams params) {
    return new LayoutParams(params);
  }

  @Override
  public boolean shouldDelayChildPressedState() {
    // Children show their pressed state at once instead of after a tap delay.
    return false;
  }

  public static class LayoutParams extends FlexContainer.FlexLayoutParams {

    /**
     * -1 means unset; layoutChildren treats it as start and top.
     */
    public int gravity = -1;

    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(android.view.ViewGroup.LayoutParams source) {
      super(source);
    }
  }
}
