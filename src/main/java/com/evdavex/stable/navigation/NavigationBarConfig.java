package com.evdavex.stable.navigation;

import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

/**
 * The native navigation bar of a window: title, back button, the buttons left and right of the
 * title, and the bar's background.
 */
public class NavigationBarConfig extends TabOptions {
	public String title;
	public int titleColor;
	public int titleFontSize;
	public int titleFontWeight;
	public String titleFontFamily;
	public String backText;
	public boolean blurEffect;
	public boolean hideBackButton;
	public BackButtonConfig backButton;
	public List<NavButtonConfig> leftButtons;
	public List<NavButtonConfig> rightButtons;

	public NavigationBarConfig(WebPageWidget context) {
		super(context);
	}

	/** The background with a 1 px shadow line at the bottom. */
	public Drawable getBackgroundDrawable() {
		return getIconDrawable(48);
	}

	/** The call the bar's options came with; its paths resolve the icons. */
	public UZModuleContext getResourceContext() {
		return getModuleContext();
	}

	public String resolveIconPath(String path) {
		return resolvePath(path);
	}
}
