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
	public void onBindView(SliderView paramSliderView, JsonMap paramJsonMap)
	{
		// Attributes are applied in key order, so a value may be positioned against min and max
		// that are set later in the same map.
		for (String str : paramJsonMap.keySet()) {
			applyProperty(str, paramJsonMap, paramSliderView);
		}
	}

	protected void applyProperty(String paramString, JsonMap paramJsonMap, SliderView paramSliderView)
	{
		switch (paramString)
		{
			case "activeColor":
				applyActiveColor(paramSliderView, paramJsonMap);
				break;
			case "block-color":
			case "blockColor":
				applyBlockColor(paramSliderView, paramJsonMap);
				break;
			case "max":
				applyMax(paramSliderView, paramJsonMap);
				break;
			case "min":
				applyMin(paramSliderView, paramJsonMap);
				break;
			case "step":
				applyStep(paramSliderView, paramJsonMap);
				break;
			case "value":
				applyValue(paramSliderView, paramJsonMap);
				break;
			case "blockSize":
			case "block-size":
				applyBlockSize(paramSliderView, paramJsonMap);
				break;
			case "backgroundColor":
				applyBackgroundColor(paramSliderView, paramJsonMap);
				break;
		}
	}

	private void applyActiveColor(SliderView paramSliderView, JsonMap paramJsonMap)
	{
		String str = paramJsonMap.getString("activeColor");
		if (StringUtils.isEmpty(str)) {
			return;
		}
		// Values that cannot be parsed fall back to the same default colours the view starts with.
		paramSliderView.setActiveColor(parseColor(str, -16749569));
	}

	private void applyBackgroundColor(SliderView paramSliderView, JsonMap paramJsonMap)
	{
		String str = paramJsonMap.getString("backgroundColor");
		if (StringUtils.isEmpty(str)) {
			return;
		}
		paramSliderView.setTrackColor(parseColor(str, -1315861));
	}

	private void applyBlockColor(SliderView paramSliderView, JsonMap paramJsonMap)
	{
		// The key "block-color" is read first, and "blockColor" is used when it is empty.
		String str = paramJsonMap.getString("block-color");
		if (StringUtils.isEmpty(str)) {
			str = paramJsonMap.getString("blockColor");
		}
		if (StringUtils.isEmpty(str)) {
			return;
		}
		paramSliderView.setThumbColor(parseColor(str, -1));
	}

	private void applyBlockSize(SliderView paramSliderView, JsonMap paramJsonMap)
	{
		// Reads "block-size" when present, otherwise "blockSize". Non-positive or
		// missing sizes are ignored.
		String key = paramJsonMap.keySet().contains("block-size") ? "block-size" : "blockSize";
		int i = getIntAttribute(paramJsonMap, key);
		if (i > 0) {
			paramSliderView.setThumbSize(i);
		}
	}

	private void applyMax(SliderView paramSliderView, JsonMap paramJsonMap)
	{
		// A missing or non-numeric max leaves the current range unchanged.
		Double localDouble = paramJsonMap.getDouble("max");
		if (localDouble != null) {
			paramSliderView.setMaximum(localDouble.doubleValue());
		}
	}

	private void applyMin(SliderView paramSliderView, JsonMap paramJsonMap)
	{
		Double localDouble = paramJsonMap.getDouble("min");
		if (localDouble != null) {
			paramSliderView.setMinimum(localDouble.doubleValue());
		}
	}

	private void applyStep(SliderView paramSliderView, JsonMap paramJsonMap)
	{
		Double localDouble = paramJsonMap.getDouble("step");
		if (localDouble != null) {
			paramSliderView.setStep(localDouble.doubleValue());
		}
	}

	private void applyValue(SliderView paramSliderView, JsonMap paramJsonMap)
	{
		Double localDouble = paramJsonMap.getDouble("value");
		if (localDouble != null) {
			paramSliderView.setValue(localDouble.doubleValue());
		}
	}

	private static int parseColor(String val, int defValue)
	{
		return ColorParser.parse(val, defValue);
	}
}
