package com.evdavex.stable.widget2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.evdavex.stable.util.StringUtils;

/**
 * Drawables of a colour: backgrounds given as colours, and the placeholders of missing images.
 */
public final class ImageDrawables {

	private ImageDrawables() {
	}

	public static boolean isTransparent(int color) {
		return Color.alpha(color) == 0;
	}

	/** A colour as a drawable, with rounded corners when asked. */
	public static Drawable createDrawable(String color, boolean rounded) {
		int value = StringUtils.parseColor(color);
		if (!rounded) {
			return new ColorDrawable(value);
		}
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(value);
		drawable.setCornerRadius(8);
		return drawable;
	}

	public static Drawable createPlaceholder(int color) {
		return new ColorDrawable(color);
	}
}
