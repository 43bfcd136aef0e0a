/*
 * Holds tab item views in a horizontal row and fans style, selection, text and icon updates out to
 * them. Every child is cast to TabItemView, so any other child type makes these methods throw
 * ClassCastException. Per-index setters ignore indices outside 0 to childCount-1, while the style
 * setters apply to each child.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.widget.LinearLayout;

import com.evdavex.stable.query.JsonContext;

class TabStrip extends LinearLayout {

	TabStrip(Context context) {
		super(context);
		// Lets children draw outside their own bounds instead of being clipped.
		setClipChildren(false);
		setOrientation(HORIZONTAL);
	}

	public final void setColors(int color, int selectedColor) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			TabItemView itemView = (TabItemView) getChildAt(i);
			itemView.setColors(color, selectedColor);
		}
	}

	public final void setSelectedIndex(int index) {

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			TabItemView itemView = (TabItemView) getChildAt(i);
			// Exactly one child is selected when index is in range; an out-of-range index such as
			// -1 deselects all.
			if (i == index) {
				itemView.setSelected(true);
			} else {
				itemView.setSelected(false);
			}
		}
	}

	public final void setTextOffset(int textOffset) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			TabItemView itemView = (TabItemView) getChildAt(i);
			itemView.setBottomMargin(textOffset);
		}
	}

	public final void setFontSize(int fontSize) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			TabItemView itemView = (TabItemView) getChildAt(i);
			itemView.setTextSize(fontSize);
		}
	}

	public final void setItemText(int index, String text) {
		if (index >= 0 && index < getChildCount()) {
			TabItemView itemView = (TabItemView) getChildAt(index);
			itemView.setTitle(text);
		}
	}

	/**
	 * Takes the largest offset among overflowing items only, or 0 when none overflow; e.g.
	 * overflowing offsets 6 and 10 plus a non-overflowing 20 give 10, and negative offsets also
	 * leave 0.
	 */
	public final int getMaxIconOffset() {
		int maxOffset = 0;
		int count = getChildCount();
		if (hasIconOverflow()) {
			for (int i = 0; i < count; i++) {
				TabItemView itemView = (TabItemView) getChildAt(i);
				if (itemView.isIconOverflowing()) {
					final int offset = itemView.getIconOffset();
					if (offset > maxOffset) {
						maxOffset = offset;
					}
				}
			}
		}
		return maxOffset;
	}

	public final void setItemIcons(int index, String iconPath,
			String selectedIconPath) {
		if (index >= 0 && index < getChildCount()) {
			TabItemView itemView = (TabItemView) getChildAt(index);
			itemView.setIconPaths(iconPath, selectedIconPath);
		}
	}

	public final void setItemConfig(int index, JsonContext config,
			TabBarOptions tabBar) {
		if (index >= 0 && index < getChildCount()) {
			TabItemView itemView = (TabItemView) getChildAt(index);
			itemView.bindBadgeData(config, tabBar);
		}
	}

	public final boolean hasIconOverflow() {
		int count = getChildCount();
		boolean hasIconOverflow = false;
		// Stops at the first overflowing item.
		for (int i = 0; i < count; i++) {
			TabItemView itemView = (TabItemView) getChildAt(i);
			if (itemView.isIconOverflowing()) {
				hasIconOverflow = true;
				break;
			}
		}
		return hasIconOverflow;
	}

}
