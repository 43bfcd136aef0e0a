/*
 * Applies slider attributes from a JSON map to a SliderView, one key at a time. Each known key
 * routes to a setter: colours through ColorParser with a fallback, numbers only when present, and
 * unknown keys are ignored. SliderView keeps the requested value and recomputes progress whenever
 * min, max or step change, so the order in which those keys and value arrive does not change the
 * final position.
 */
package com.evdavex.stable.slider;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;

public class SliderBinder
		extends ViewComponent<SliderView>
{
	public SliderBinder(ModuleContext runtime)
	{
		super(runtime);
	}

	@Override
	public void onBindView(SliderView view, JsonMap attrs)
	{
		// Keys run in keySet order; when both spellings of a key are present, its apply method
		// just runs twice with the same outcome.
		for (String key : attrs.keySet()) {
			applyProperty(key, attrs, view);
		}
	}

	protected void applyProperty(String key, JsonMap attrs, SliderView view)
	{
		switch (key)
		{
			case "activeColor":
				applyActiveColor(view, attrs);
				break;
			case "block-color":
			case "blockColor":
				applyBlockColor(view, attrs);
				break;
			case "max":
				applyMax(view, attrs);
				break;
			case "min":
				applyMin(view, attrs);
				break;
			case "step":
				applyStep(view, attrs);
				break;
			case "value":
				applyValue(view, attrs);
				break;
			case "blockSize":
			case "block-size":
				applyBlockSize(view, attrs);
				break;
			case "backgroundColor":
				applyBackgroundColor(view, attrs);
				break;
		}
	}

	private void applyActiveColor(SliderView view, JsonMap attrs)
	{
		String color = attrs.getString("activeColor");
		if (StringUtils.isEmpty(color)) {
			return;
		}
		// An empty string leaves the current colour; the fallback given to ColorParser matches the
		// active colour SliderView.init sets.
		view.setActiveColor(parseColor(color, -16749569));
	}

	private void applyBackgroundColor(SliderView view, JsonMap attrs)
	{
		String color = attrs.getString("backgroundColor");
		if (StringUtils.isEmpty(color)) {
			return;
		}
		// Fallback matches the track colour SliderView starts with.
		view.setTrackColor(parseColor(color, -1315861));
	}

	private void applyBlockColor(SliderView view, JsonMap attrs)
	{
		// The key "block-color" is read first, and "blockColor" is used when it is empty.
		String color = attrs.getString("block-color");
		if (StringUtils.isEmpty(color)) {
			color = attrs.getString("blockColor");
		}
		if (StringUtils.isEmpty(color)) {
			return;
		}
		view.setThumbColor(parseColor(color, -1));
	}

	private void applyBlockSize(SliderView view, JsonMap attrs)
	{
		// Reads "block-size" when present, otherwise "blockSize". Non-positive or
		// missing sizes are ignored.
		String key = attrs.keySet().contains("block-size") ? "block-size" : "blockSize";
		int size = getIntAttribute(attrs, key);
		if (size > 0) {
			view.setThumbSize(size);
		}
	}

	private void applyMax(SliderView view, JsonMap attrs)
	{
		Double max = attrs.getDouble("max");
		// A null result leaves the current maximum untouched.
		if (max != null) {
			view.setMaximum(max.doubleValue());
		}
	}

	private void applyMin(SliderView view, JsonMap attrs)
	{
		Double min = attrs.getDouble("min");
		if (min != null) {
			view.setMinimum(min.doubleValue());
		}
	}

	private void applyStep(SliderView view, JsonMap attrs)
	{
		Double step = attrs.getDouble("step");
		if (step != null) {
			view.setStep(step.doubleValue());
		}
	}

	private void applyValue(SliderView view, JsonMap attrs)
	{
		Double value = attrs.getDouble("value");
		if (value != null) {
			view.setValue(value.doubleValue());
		}
	}

	private static int parseColor(String val, int defValue)
	{
		return ColorParser.parse(val, defValue);
	}
}
