package com.evdavex.stable.navigation;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * One button of a navigation bar, or one tab of a tab bar: its text and icon, with the colours
 * and icon of its selected state.
 */
public class NavButtonConfig {
	public String text;
	public int fontSize;
	public String fontFamily;
	public int fontWeight;
	public int color;
	public int selectedColor;
	public String iconPath;
	public String selectedIconPath;
	public int scale;
	public int height;
	/** The space under the text, in dp; below 0 the default. */
	public int textOffset = -1;
	private final UZModuleContext context;

	public NavButtonConfig(UZModuleContext context) {
		this.context = context;
	}

	public ColorStateList getTextColors() {
		return DrawableUtils.createTextColorList(color, selectedColor);
	}

	/** The icon, with the selected icon for the selected state. */
	public Drawable getIconDrawable() {
		return DrawableUtils.createSelectorDrawable(iconPath, selectedIconPath);
	}

	public Drawable getIconDrawable(Resources resources) {
		return getIconDrawable();
	}
}
