package com.evdavex.stable.scroll;

import com.apicloud.third.yoga.YogaNode;
import com.apicloud.third.yoga.YogaUnit;
import com.apicloud.third.yoga.YogaValue;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The percent size of each child node of a scroller, kept so that every measure rescales it
 * against the scroller's size.
 */
final class PercentSizes {
	/**
	 * Percent and the point value last resolved from it, per yoga child.
	 */
	private final Map<YogaNode, float[]> sizes = new WeakHashMap<YogaNode, float[]>();

	/**
	 * The points for a percent value, or for the point value that this resolved from a percent
	 * before; NaN for any other value, whose percent is then forgotten.
	 */
	float resolve(YogaNode node, YogaValue value, int size) {
		float[] stored = sizes.get(node);
		float percent;
		if (value != null && YogaUnit.PERCENT == value.unit) {
			percent = value.value;
		} else if (stored != null && value != null && YogaUnit.POINT == value.unit
				&& value.value == stored[1]) {
			percent = stored[0];
		} else {
			sizes.remove(node);
			return Float.NaN;
		}
		float px = percent / 100f * size;
		sizes.put(node, new float[]{percent, px});
		return px;
	}
}
