/*
 * Describes a prompt as either an alert (title, text, modal flag) or a loading indicator (color
 * and height), built from JSON options by parseConfig or by the two factory methods.
 */
package com.evdavex.stable.frame;

import com.evdavex.stable.animation.AnimationParser;
import com.evdavex.stable.query.JsonContext;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class PromptConfig{
	private static final int TYPE_ALERT = 0;
	private static final int TYPE_LOADING = 1;

	public int type;

	public String title;
	public String text;
	public boolean modal;

	public int color;
	/**
	 * Height of the loading indicator when the options give none.
	 */
	public int height = 3;

	public static PromptConfig createAlert() {
		return new PromptConfig(TYPE_ALERT);
	}

	public boolean isAlert() {
		return type == TYPE_ALERT;
	}

	public static PromptConfig createLoading() {
		return new PromptConfig(TYPE_LOADING);
	}

	public PromptConfig(int type) {
		this.type = type;
	}

	/**
	 * The type option defaults to alert, and any type other than 0 or 1 yields null. With no
	 * options, an empty alert is returned only when isShowProgress is true; otherwise the result
	 * is null.
	 */
	public static PromptConfig parseConfig(boolean isShowProgress,
										   JsonContext options) {
		if (options != null) {
			int type = AnimationParser.parseInt(options.optString("type"),
					TYPE_ALERT);
			if (type == TYPE_ALERT) {
				PromptConfig config = new PromptConfig(type);
				config.title = options.optString("title", null);
				config.text = options.optString("text", null);
				// Alerts are modal unless the options set modal to false.
				config.modal = options.optBoolean("modal", true);
				return config;
			} else if (type == TYPE_LOADING) {
				PromptConfig config = new PromptConfig(type);
				config.color =
						UZCoreUtil.parseColor(options.optString(
								"color", "#33B5E5"));
				// The height is replaced only when the key holds a non-null value, so the default
				// of 3 survives otherwise.
				if (!options.isNull("height")) {
					config.height = options.optInt("height");
				}
				return config;
			}

		} else if (isShowProgress) {
			return createAlert();
		}

		return null;
	}

}
