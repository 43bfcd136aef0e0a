/*
 * Bottom tab bar built from TabBarOptions. setup must run first, because it creates the TabStrip
 * that every other method forwards to and stores the options they update. Each tab's view id is
 * its index, so onClick turns a tapped view straight into a selection; the TabSelectListener can
 * veto it and is told about it afterwards. The JSON entry points apply only the keys that are
 * present, writing each value into the options and then onto the strip.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavex.stable.animation2.AnimationFactory;
import com.evdavex.stable.module.ItemJson;
import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.util.StringUtils;

import java.util.List;

public class TabBarView extends BaseTabBar {
	private TabStrip bar;
	private TabSelectListener selectListener;
	private TabBarOptions options;
	/**
	 * Starts at -1 so the first setSelectedIndex from setup goes through, unless the configured
	 * index is also -1.
	 */
	private int selectedIndex = -1;

	public interface TabSelectListener {
		boolean onTabInterceptClick(int index);
		void onTabSelected(int index);
	}

	public TabBarView(Context context) {
		super(context);
		this.setClipChildren(false);
	}

	public void setup(TabBarOptions options) {
		this.options = options;
		this.bar = new TabStrip(this.getContext());
		// The height comes from options.height in dp, defaulting to 54 dp.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, this.getBarHeight());
		lp.gravity = Gravity.BOTTOM;
		this.bar.setLayoutParams(lp);
		this.addView(this.bar);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBarBackground(options.getBackgroundDrawable());
		List views = options.tabViews;
		int i;
		if(views != null) {
			for(i = 0; i < views.size(); ++i) {
				this.addTab((NavButtonConfig)options.tabViews.get(i), i);
			}
		}

		// Runs after every tab has been added, and notifies the listener only if one is already
		// set.
		this.setSelectedIndex(options.selectedIndex);
	}

	public final void setColors(String color, String selectedColor) {
		if(!StringUtils.isEmpty(color)) {
			// Black is used when the string cannot be parsed.
			options.color = WebPageWidget.parseColor(color, Color.BLACK);
		}

		if(!StringUtils.isEmpty(selectedColor)) {
			options.selectedColor = WebPageWidget.parseColor(selectedColor, Color.BLACK);
		}

		this.bar.setColors(options.color, options.selectedColor);
	}

	public final String getTabText(int index) {
		return ((WindowFrame)options.items.get(index)).title;
	}

	public final void setFontSize(int fontSize) {
		options.fontSize = fontSize;
		this.bar.setFontSize(fontSize);
	}

	/**
	 * Repeating the current index does nothing and fires no callback; the strip is updated before
	 * the listener hears of the change.
	 */
	public final void setSelectedIndex(int index) {
		if(index != this.selectedIndex) {
			this.bar.setSelectedIndex(index);
			this.selectedIndex = index;
			if(this.selectListener != null) {
				this.selectListener.onTabSelected(index);
			}
		}

	}

	public final void setTextOffset(int textOffset) {
		options.textOffset = textOffset;
		this.bar.setTextOffset(textOffset);
	}

	/**
	 * Replaces the base click routing: the view id is taken as the tab index, and the tab is
	 * selected unless a listener returns true to intercept.
	 */
	@Override
	public void onClick(View v) {
		int tabIndex = v.getId();
		boolean intercept = false;
		if(this.selectListener != null) {
			intercept = this.selectListener.onTabInterceptClick(tabIndex);
		}

		if(!intercept) {
			this.setSelectedIndex(tabIndex);
		}

	}

	public int getBarHeight() {
		return this.getContentHeight();
	}

	public int getTotalHeight() {
		// Adds the largest offset of an overflowing icon, converted from dp, to the bar height.
		return this.getBarHeight() + dpToPx(this.bar.getMaxIconOffset());
	}

	public int getContentHeight() {
		int height = options.height;
		if(height <= 0) {
			height = 54;
		}

		return dpToPx(height);
	}

	public final void setTabSelectListener(TabSelectListener listener) {
		this.selectListener = listener;
	}

	/**
	 * index is applied before url, so when both are given a url that matches a tab wins. A change
	 * to either color key passes both strings, and setColors ignores whichever one is empty,
	 * keeping that color as it was.
	 */
	public void applyJsonConfig(JsonContext json) {
		if(!json.isNull("index")) {
			this.setSelectedIndex(json.optInt("index"));
		}

		if(!json.isNull("url")) {
			this.selectByUrl(json.optString("url"));
		}

		if(!json.isNull("color") || !json.isNull("selectedColor")) {
			this.setColors(json.optString("color"), json.optString("selectedColor"));
		}

		if(!json.isNull("fontSize")) {
			this.setFontSize(json.optInt("fontSize"));
		}

		if(!json.isNull("textOffset")) {
			this.setTextOffset(json.optInt("textOffset"));
		}

		if(!json.isNull("background") || !json.isNull("shadow")) {
			this.setBackgroundAndShadow(json.optString("background", null), json.optString("shadow", null));
		}

	}

	public final void selectByUrl(String url) {
		int index = options.indexOfUrl(url);
		if(index >= 0) {
			this.setSelectedIndex(index);
		}

	}

	/**
	 * shadowColor is the border stroke color when TabOptions builds the background, so the
	 * drawable is rebuilt even when only the shadow changed.
	 */
	public final void setBackgroundAndShadow(String background, String shadow) {
		if(!StringUtils.isEmpty(background)) {
			options.background = background;
		}

		if(!StringUtils.isEmpty(shadow)) {
			options.shadowColor = WebPageWidget.parseColor(shadow, -2236963);
		}

		this.setBarBackground(options.getBackgroundDrawable());
	}

	@Override
	public final void setHidden(boolean hidden, boolean animation) {
		// Returning early on an unchanged state keeps a repeated call from replaying the slide
		// animation.
		if(hidden == this.isHidden()) {
			return;
		}

		super.setHidden(hidden, animation);
		if(hidden) {
			if(animation) {
				AnimationFactory.slideOutToBottom(this);
			}

			this.setVisibility(View.GONE);
		} else {
			if(animation) {
				AnimationFactory.slideInFromBottom(this);
			}

			this.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Icon paths are resolved through the item's context before they reach the strip; a badge is
	 * passed on together with the bar options.
	 */
	public void applyItemJson(ItemJson json) {
		int index = json.optInt("index");
		if(!json.isNull("text")) {
			this.setItemText(index, json.optString("text"));
		}

		if(!json.isNull("iconPath") || !json.isNull("selectedIconPath")) {
			String iconPath = json.optString("iconPath", null);
			String selectedPath = json.optString("selectedIconPath", null);
			this.setItemIcons(index, json.makeRealPath(iconPath), json.makeRealPath(selectedPath));
		}

		if(!json.isNull("badge")) {
			this.setItemBadge(index, json.optJSONContext("badge"));
		}

	}

	public final void setBarBackground(Drawable background) {
		this.bar.setBackground(background);
	}

	public final void setItemText(int index, String text) {
		this.bar.setItemText(index, text);
	}

	public final void setItemIcons(int index, String iconPath, String selectedPath) {
		this.bar.setItemIcons(index, iconPath, selectedPath);
	}

	public final void setItemBadge(int index, JsonContext ctx) {
		this.bar.setItemConfig(index, ctx, options);
	}

	private void addTab(NavButtonConfig options, int index) {
		TabItemView item = TabItemView.create(this.getContext(), options);
		// The id equals the index so onClick can map the view back to its tab.
		item.tabIndex = index;
		item.setId(index);
		item.setOnClickListener(this);
		// Width 0 with weight 1 gives every tab an equal share.
		android.widget.LinearLayout.LayoutParams itemLp =
				new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		itemLp.gravity = Gravity.BOTTOM;
		itemLp.weight = 1.0F;
		item.setLayoutParams(itemLp);
		this.bar.addView(item);
	}
}
