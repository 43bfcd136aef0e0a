/*
 * Tab bar settings (the pages behind the tabs, the tab button configs and the initial selection),
 * built on the shared styling in TabOptions.
 */
package com.evdavex.stable.navigation;

import android.graphics.drawable.Drawable;

import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.util.StringUtils;

import java.util.List;

public class TabBarOptions extends TabOptions {
	public List<WindowFrame> items;
	public List<NavButtonConfig> tabViews;
	public int selectedIndex;
	public boolean visible;
	public int iconPadding;
	public int textOffset;
	public boolean flat;

	public TabBarOptions(WebPageWidget context) {
		super(context);
	}

	public Drawable getBackgroundDrawable() {
		return this.getIconDrawable(48);
	}

	/**
	 * Resolves the url through the module context and returns the first item whose url equals it
	 * exactly. Returns -1 when there are no items, the url is empty or nothing matches.
	 */
	public int indexOfUrl(String url) {
		if(this.items != null && !StringUtils.isEmpty(url)) {
			String realPath = this.resolvePath(url);
			int n = this.items.size();

			for(int i = 0; i < n; ++i) {
				String itemUrl = ((WindowFrame)this.items.get(i)).url;
				if(realPath.equals(itemUrl)) {
					return i;
				}
			}
		}

		return -1;
	}
}
