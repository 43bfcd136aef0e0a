package com.evdavex.stable.widget4;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evdavex.stable.style2.FontStyle;
import com.evdavex.stable.textstyle.CssValue;

/**
 * Display metrics facility
 */
public class ScreenMetrics {
	/**
	 * Display metrics from system
	 */
	public static final DisplayMetrics metrics = Resources.getSystem()
			.getDisplayMetrics();
	/**
	 * Density of display
	 */
	public static final float density = metrics.density;
	/**
	 * Width of display in pixels
	 */
	public static final int screenWidth = metrics.widthPixels;
	/**
	 * Height of display in pixels
	 */
	public static final int screenHeight = metrics.heightPixels;

	/**
	 * One vw or vh unit is 1% of the screen dimension in pixels, e.g. 1080 px wide gives 10.8 px.
	 */
	public static final float vwUnit = screenWidth / 100f;

	public static final float vhUnit = screenHeight / 100f;

	/**
	 * Truncated to int, e.g. density 2.0 gives 3 and 1.5 gives 2.
	 */
	public static int dpThreshold = (int) (density * 1.5f);
	/**
	 * Scale against a 750-unit design width, e.g. 1080 px gives 1.44.
	 */
	static final float widthRatio = screenWidth / 750f;

	/**
	 * Any unit other than vh, vw and em is returned as the raw value.
	 */
	public static float resolveToDp(CssValue length) {
		float result;
		float value = length.floatValue();
		int unit = length.getUnit();
		if (unit == CssValue.UNIT_VH) {
			result = vhToPx(value);
			result = pxToDp(result);
		} else if (unit == CssValue.UNIT_VW) {
			result = vwToPx(value);
			result = pxToDp(result);
		} else if (unit == CssValue.UNIT_EM) {
			result = FontStyle.emToPx(value);
		} else {
			result = value;
		}
		return result;
	}

	/**
	 * vw and vh are already pixels and other units are scaled by density.
	 */
	public static float resolveToPx(CssValue length) {
		float result;
		float value = length.floatValue();
		int unit = length.getUnit();
		if (unit == CssValue.UNIT_VH) {
			result = vhToPx(value);
		} else if (unit == CssValue.UNIT_VW) {
			result = vwToPx(value);
		} else if (unit == CssValue.UNIT_EM) {
			result = FontStyle.emToPx(value);
			result = dpToPx(result);
		} else {
			result = dpToPx(value);
		}
		return result;
	}

	private static float vwToPx(float vw) {
		return vwUnit * vw;
	}

	private static float vhToPx(float vh) {
		return vhUnit * vh;
	}

	public static int dpToPx(int dp) {
		return (int) (density * dp);
	}

	public static float dpToPx(float dp) {
		return density * dp;
	}

	public static float pxToDp(float px) {
		return px / density;
	}

	/**
	 * Convert pixels to device independent pixels
	 * 
	 * @param px
	 *            pixels
	 * @return dp
	 */
	public static int pxToDp(int px) {
		// Adding 0.49 before rounding pushes most fractions up, e.g. 3 px at density 2 gives 1.5 +
		// 0.49, which rounds to 2.
		return Math.round(px / density + 0.49f);
	}
}
