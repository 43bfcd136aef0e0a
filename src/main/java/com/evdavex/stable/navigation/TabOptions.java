/*
 * Holds the text, icon, color and background styling for tabs, plus the module context used to
 * resolve relative paths, and turns the background setting into a drawable.
 */
package com.evdavex.stable.navigation;

import android.graphics.drawable.Drawable;

import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.widget2.ImageDrawables;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class TabOptions {
	public int color;
	public int selectedColor;
	public int shadowColor;
	public int fontSize;
	public String text;
	public String background;
	public String fontFamily;
	public int fontWeight;
	public String iconPath;
	public int iconSize;
	public int height;
	private UZModuleContext context;

	public TabOptions(UZModuleContext context) {
		this.context = context;
	}

	public UZModuleContext getModuleContext() {
		return this.context;
	}

	public Drawable getIconDrawable(int width) {
		return this.createDrawable(this.background, this.shadowColor, 1, width, -1);
	}

	/**
	 * The string decides the kind. Empty gives a placeholder in fallbackColor, and a value that is
	 * not a color is loaded as an image from its resolved path. A color with a non-transparent
	 * stroke color becomes a bordered drawable with strokeWidth and width; with a transparent
	 * stroke it goes to ImageDrawables.createDrawable.
	 */
	public Drawable createDrawable(String options, int strokeColor, int strokeWidth, int width, int fallbackColor) {
		return !StringUtils.isEmpty(options)?(!StringUtils.isColor(options)?DrawableUtils.loadDrawable(this.resolvePath(options)):(!ImageDrawables.isTransparent(strokeColor)?DrawableUtils.createBorderDrawable(this.parseColor(options, fallbackColor), strokeColor, strokeWidth, width):ImageDrawables.createDrawable(options, false))):ImageDrawables.createPlaceholder(fallbackColor);
	}

	public int parseColor(String colorString, int fallbackColor) {
		return WebPageWidget.parseColor(colorString, fallbackColor);
	}

	public final String resolvePath(String path) {
		return this.context.makeRealPath(path);
	}
}
