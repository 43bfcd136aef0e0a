package com.evdavex.stable.layout2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places every visible child at the top-left padding corner, so children overlap in child order.
 */
public class StackLayout extends ViewGroup{
	public StackLayout(Context context) {
		super(context);
	}
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	public static class StackLayoutParams extends FlexContainer.FlexLayoutParams {
		public StackLayoutParams(int width, int height) {
			super(width, height);
		}

		public StackLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public StackLayoutParams(LayoutParams source) {
			super(source);
		}
	}


	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof StackLayoutParams;
	}

	@Override
	protected StackLayoutParams generateDefaultLayoutParams() {
		return new StackLayoutParams(StackLayoutParams.MATCH_PARENT,
				StackLayoutParams.MATCH_PARENT);
	}

	@Override
	public StackLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new StackLayoutParams(getContext(), attrs);
	}

	@Override
	protected StackLayoutParams generateLayoutParams(LayoutParams p) {
		return new StackLayoutParams(p);
	}
	
	@Override
	protected void onLayout(boolean b, int i, int j, int k, int l) {

		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			View v = (View) getChildAt((int) index);
			if (v.getVisibility() != View.GONE) {
				int x = getPaddingLeft();
				int y = getPaddingTop();
				int cw = v.getMeasuredWidth();
				int ch = v.getMeasuredHeight();
				v.layout(x, y, x + cw, y + ch);
			}
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxW = 0, maxH = 0;
		int childCount = getChildCount();
		// Children are measured before the loop, which reads their measured sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		for (int index = 0; index < childCount; index++) {
			View v = (View) getChildAt(index);

			if (v.getVisibility() != View.GONE) {
				int w = v.getMeasuredWidth();
				int h = v.getMeasuredHeight();
				maxW = Math.max(maxW, w);
				maxH = Math.max(maxH, h);
			}

		}
		// Example: children 100x40 and 60x80 with 10 padding on each side give 120x100 before the
		// spec is applied.
		maxW += getPaddingLeft() + getPaddingRight();
		maxH += getPaddingTop() + getPaddingBottom();

		maxW = Math.max(maxW, getSuggestedMinimumWidth());
		maxH = Math.max(maxH, getSuggestedMinimumHeight());

		int w = resolveSizeAndState(maxW, widthMeasureSpec, 0);
		int h = resolveSizeAndState(maxH, heightMeasureSpec, 0);
		setMeasuredDimension(w, h);

	}
}
