/*
 * Reads a page's navigation bar and tab bar settings from the JSON given to the constructor and
 * turns them into NavigationBarConfig and TabBarOptions objects, each built on first request and
 * then cached. Icon paths go through makeRealPath, which uses widgetInfo when set, so
 * setWidgetInfo has to run before the first getter because cached paths are not resolved again.
 * setBaseUrl and updateWidget pass their arguments on to each tab frame after the parent class
 * handles them.
 */
package com.evdavex.stable.navigation;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import com.evdavex.stable.json.ArgList;
import com.evdavex.stable.module.ModuleBase;
import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WebPageWidget extends ModuleBase {

	private UZWidgetInfo widgetInfo;

	private NavigationBarConfig navigationBar;
	private TabBarOptions tabBar;

	public WebPageWidget(String json, UZWebView webView) {
		super(UZModuleContext.parse(json), webView, false);
	}

	public void setWidgetInfo(UZWidgetInfo widgetInfo) {
		this.widgetInfo = widgetInfo;
	}

	public boolean isNavigationBarHidden() {
		return optBoolean("hideNavigationBar");
	}

	public boolean isTabBarHidden() {
		return optBoolean("hideTabBar");
	}

	@Override
	public String makeRealPath(String path) {
		// Resolves against the widget info when present; otherwise the ModuleBase rules apply.
		if (widgetInfo != null) {
			return makeRealPath(path, widgetInfo);
		}
		return super.makeRealPath(path);
	}

	public NavigationBarConfig getNavigationBar() {
		// The cache is filled only when a navigationBar object exists; when it is absent, null is
		// returned and the lookup repeats on the next call.
		if (navigationBar != null) {
			return navigationBar;
		}
		JsonContext config = optJSONContext("navigationBar");
		if (config == null) {
			return null;
		}

		navigationBar = new NavigationBarConfig(this);
		navigationBar.background = config.optString("background", "#FFF");
		// Missing or empty color strings keep the given defaults through parseColor.
		navigationBar.shadowColor = parseColor(config.optString("shadow"),
				0xFFDDDDDD);
		navigationBar.titleColor = parseColor(config.optString("color"),
				0xFF000000);
		navigationBar.blurEffect = config.optBoolean("blurEffect");
		navigationBar.hideBackButton = config.optBoolean("hideBackButton");
		navigationBar.height = config.optInt("height", 45);
		navigationBar.titleFontSize = config.optInt("fontSize", 17);
		navigationBar.titleFontFamily = config.optString("fontFamily", null);
		navigationBar.titleFontWeight = parseFontWeight(config.optString("fontWeight"));
		// The title comes from the top-level options, not from the navigationBar object.
		navigationBar.title = optString("title");
		// has() separates a missing key from an empty one: an explicit empty backButtonTitle is
		// kept, and only a missing key takes defaultBackButtonTitle.
		if (config.has("backButtonTitle")) {
			navigationBar.backText = config.optString("backButtonTitle");
		} else {
			navigationBar.backText = defaultBackButtonTitle;
		}
		final JsonContext backButtonConfig = config
				.optJSONContext("backButton");
		if (backButtonConfig != null) {
			BackButtonConfig backButton = new BackButtonConfig(this);
			backButton.iconPath = makeRealPath(backButtonConfig
					.optString("iconPath"));
			navigationBar.backButton = backButton;
		}

		// Buttons without their own color take the bar's title color, so the title color must be
		// parsed before this loop; each button defaults to font size 17 and scale 4.
		ArgList leftList = config.optJSONBundle("leftButtons");
		if (leftList != null && leftList.length() > 0) {
			List<NavButtonConfig> leftButtons = new ArrayList<NavButtonConfig>();
			for (int i = 0; i < leftList.length(); i++) {
				JsonContext leftConfig = leftList.getContext(i);
				NavButtonConfig leftButtonInfo = new NavButtonConfig(this);
				leftButtonInfo.text = leftConfig.optString("text");
				leftButtonInfo.fontSize = leftConfig.optInt("fontSize", 17);
				leftButtonInfo.fontFamily = leftConfig.optString("fontFamily",
						null);
				leftButtonInfo.fontWeight = parseFontWeight(leftConfig
						.optString("fontWeight"));
				leftButtonInfo.color = parseColor(
						leftConfig.optString("color"), navigationBar.titleColor);
				leftButtonInfo.iconPath = makeRealPath(leftConfig
						.optString("iconPath"));
				leftButtonInfo.scale = leftConfig.optInt("scale", 4);
				leftButtons.add(leftButtonInfo);
			}
			navigationBar.leftButtons = leftButtons;
		}
		// Parsed the same way as the left buttons; a missing or empty array leaves rightButtons
		// unset.
		ArgList rightList = config.optJSONBundle("rightButtons");
		if (rightList != null && rightList.length() > 0) {
			List<NavButtonConfig> rightButtons = new ArrayList<NavButtonConfig>();
			for (int i = 0; i < rightList.length(); i++) {
				JsonContext rightConfig = rightList.getContext(i);
				NavButtonConfig rightButtonInfo = new NavButtonConfig(this);
				rightButtonInfo.text = rightConfig.optString("text");
				rightButtonInfo.fontSize = rightConfig.optInt("fontSize", 17);
				rightButtonInfo.fontFamily = rightConfig.optString(
						"fontFamily", null);
				rightButtonInfo.fontWeight = parseFontWeight(rightConfig
						.optString("fontWeight"));
				rightButtonInfo.color = parseColor(
						rightConfig.optString("color"), navigationBar.titleColor);
				rightButtonInfo.iconPath = makeRealPath(rightConfig
						.optString("iconPath"));
				rightButtonInfo.scale = rightConfig.optInt("scale", 4);
				rightButtons.add(rightButtonInfo);
			}
			navigationBar.rightButtons = rightButtons;
		}
		return navigationBar;
	}

	public TabBarOptions getTabBar() {
		if (tabBar != null) {
			return tabBar;
		}
		JsonContext config = optJSONContext("tabBar");
		// Unlike the navigation bar, an empty tabBar object also yields null, and in both null
		// cases nothing is cached.
		if (config == null || config.length() == 0) {
			return null;
		}

		tabBar = new TabBarOptions(this);
		tabBar.background = config.optString("background", "#FFF");
		tabBar.shadowColor = parseColor(config.optString("shadow"),
				0xFFDDDDDD);
		tabBar.color = parseColor(config.optString("color"), 0xFF000000);
		tabBar.selectedColor = parseColor(config.optString("selectedColor"),
				0xFF000000);
		tabBar.selectedIndex = config.optInt("index");
		// visible stays true unless scrollEnabled is given as false.
		tabBar.visible = config.optBoolean("scrollEnabled", true);
		tabBar.iconPadding = config.optInt("preload", 0);
		tabBar.flat = config.optBoolean("animated");
		tabBar.selectedIndex = config.optInt("index");
		tabBar.height = config.optInt("height", 54);
		tabBar.fontSize = config.optInt("fontSize", 10);
		tabBar.fontFamily = config.optString("fontFamily", null);
		tabBar.fontWeight = parseFontWeight(config.optString("fontWeight"));
		tabBar.textOffset = config.optInt("textOffset", -1);

		ArgList list = config.optJSONBundle("list");
		if (list != null) {
			// Each tab takes its height, font, text offset and colors from the bar, so only text,
			// icon paths and scale are read per item; a present but empty list gives an empty
			// tabViews list rather than null.
			List<NavButtonConfig> tabViews = new ArrayList<NavButtonConfig>();
			for (int i = 0; i < list.length(); i++) {
				JsonContext cfg = list.getContext(i);
				NavButtonConfig tab = new NavButtonConfig(this);
				tab.text = cfg.optString("text");
				tab.height = tabBar.height;
				tab.fontSize = tabBar.fontSize;
				tab.fontFamily = tabBar.fontFamily;
				tab.fontWeight = tabBar.fontWeight;
				tab.textOffset = tabBar.textOffset;
				tab.iconPath = makeRealPath(cfg.optString("iconPath"));
				tab.selectedIconPath = makeRealPath(cfg
						.optString("selectedIconPath"));
				tab.scale = cfg.optInt("scale", 4);
				tab.color = tabBar.color;
				tab.selectedColor = tabBar.selectedColor;
				tabViews.add(tab);
			}
			tabBar.tabViews = tabViews;
		}

		ArgList bundle = config.optJSONBundle("frames");
		// Frames need a non-empty array; each WindowFrame is built from its own JSON and given its
		// title and this module's JS bridge.
		if (bundle != null && bundle.length() > 0) {
			List<WindowFrame> items = new ArrayList<WindowFrame>();
			for (int i = 0; i < bundle.length(); i++) {
				JsonContext cfg = bundle.getContext(i);
				WindowFrame itemConfig = new WindowFrame(cfg);
				itemConfig.title = cfg.optString("title");
				itemConfig.setJsBridge(getJsBridge());
				items.add(itemConfig);
			}
			tabBar.items = items;
		}
		return tabBar;
	}

	public String getTitle() {
		return optString("title", null);
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		super.setBaseUrl(baseUrl);
		// getTabBar may build and cache the tab bar here as a side effect; each tab frame then
		// gets the same base URL.
		TabBarOptions navigation = getTabBar();
		if (navigation != null) {
			List<WindowFrame> items = navigation.items;
			if (items != null) {
				for (WindowFrame item : items) {
					item.setBaseUrl(baseUrl);
				}
			}
		}
	}

	@Override
	public void updateWidget(boolean modified, String url, UZWidgetInfo widgetInfo) {
		super.updateWidget(modified, url, widgetInfo);
		// Each tab frame receives the same update after the parent class has applied it.
		TabBarOptions bar = getTabBar();
		if (bar != null) {
			List<WindowFrame> items = bar.items;
			if (items != null) {
				for (WindowFrame item : items) {
					item.updateWidget(modified, url, widgetInfo);
				}
			}
		}
	}

	int scrollHint = 0;
	int scrollX = 0;
	int scrollY = 0;

	static int parseColor(String c, int defaultColor) {
		// Null or empty strings return the default and anything else goes to
		// StringUtils.parseColor, e.g. parseColor("", 0xFF000000) returns 0xFF000000.
		if (!StringUtils.isEmpty(c)) {
			return StringUtils.parseColor(c);
		}
		return defaultColor;
	}

	static int parseFontWeight(String c) {
		// Only the exact lowercase "bold" gives 1; "Bold", other values and null give 0, and
		// calling equals on the literal keeps null from throwing.
		if ("bold".equals(c)) {
			return 1;
		}
		return 0;
	}
}
