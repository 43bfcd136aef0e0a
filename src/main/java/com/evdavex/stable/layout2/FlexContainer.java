package com.evdavex.stable.layout2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.layout.FlexView;
import com.evdavex.stable.referer.ModuleContext;

public class FlexContainer extends FlexView{
	private ModuleContext host;
	/**
	 * The host is set after the delegated constructor, so applyDefaults() runs while it is still
	 * null.
	 */
	public FlexContainer(ModuleContext host) {
		this(host.getContext());
		this.host = host;
	}
	public FlexContainer(Context context) {
		super(context);
		applyDefaults();
	}
	
	/**
	 * These defaults apply to every container, including ones made without a host.
	 */
	private void applyDefaults(){
		setFlexDirection(2);
		setFlexWrap(0);
		setVerticalAlign(5);
		setHorizontalAlign(4);
		setAlignItems(0);
		setFlexShrink(1.0F);
	}
	public boolean shouldDelayChildPressedState() {
		return false;
	}
	
	@Override
	public boolean checkLayoutParams(LayoutParams p) {
		return p instanceof FlexLayoutParams;
	}
	
	/**
	 * A FlexView child is itself the node; any other child uses its params as the node and gets
	 * defaults attached when it has none.
	 */
	public static LayoutNode asFlexItem(View child) {
		if(child instanceof FlexView) {
			return (LayoutNode)child;
		}
		// Throws ClassCastException when the child already has params of another type.
		FlexLayoutParams p = (FlexLayoutParams)child.getLayoutParams();
		if(p == null) {
			p = createDefaultParams(false);
			child.setLayoutParams(p);
		}
		return p;
	}
	
	
	
	/**
	 * Both sizes fill the parent; only the non-vertical default also shrinks with factor 1.
	 */
	public static FlexLayoutParams createDefaultParams(boolean vertical) {
		FlexLayoutParams p = new FlexLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if((!vertical)) {
			p.setFlexShrink(1.0F);
		}
		return p;
	}

	public final ModuleContext getModuleContext() {
		return host;
	}
	
	@Override
	public FlexLayoutParams generateDefaultLayoutParams() {
		return createDefaultParams(true);
	}
	@Override
	public FlexLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FlexLayoutParams(getContext(), attrs);
	}
	
	@Override
	public FlexLayoutParams generateLayoutParams(LayoutParams p) {
		if (p instanceof FlexLayoutParams) {
			return new FlexLayoutParams((FlexLayoutParams) p);
		} else if (p instanceof MarginLayoutParams) {
			return new FlexLayoutParams((MarginLayoutParams) p);
		} else {
			return new FlexLayoutParams(p);
		}
	}
	
	public static class FlexLayoutParams extends FlexView.FlexLayoutParams{
		public int zIndex = 0;
		public FlexLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
		public FlexLayoutParams(int width, int height) {
			super(width, height);
		}

		public FlexLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public FlexLayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public FlexLayoutParams(FlexLayoutParams source) {
			super(source);
		}
		@Override
		public String toString() {
			// Prints zOrder from the base class, not the zIndex field declared here.
			String self = String.format("numericAttributes=%s, stringAttributes=%s, zindex=%d)",
					numericAttributes.toString(), stringAttributes.toString(), Integer.valueOf(zOrder));
			return "[" + self + "]";
		}
	}
	
}
