/*
 * Registers the "slider" component: it creates SliderView widgets with a change listener, applies
 * attributes through one shared SliderBinder, answers stepUp, stepDown and getValue calls, and
 * switches event delivery on or off per event name.
 */
package com.evdavex.stable.slider;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

public class SliderComponent extends ViewComponent2<SliderView> {
	private static final String METHOD_NAMES[] = {"stepUp", "stepDown", "getValue"};
	private final SliderBinder binder;

	public SliderComponent(ModuleContext runtime) {
		super(runtime);
		binder = new SliderBinder(runtime);
	}

	@Override
	public Object getBridgeObject() {
		// Names exposed to script; each has a case in handleCustomMethod.
		return ViewUtils.buildComponentSpec(METHOD_NAMES, null);
	}

	@Override
	public JsonMap createDefaultOptions() {
		JsonMap defaultValues = new JsonMap();
		defaultValues.setValue("height", 31);
		defaultValues.setValue("width", 160);
		return defaultValues;
	}

	@Override
	public SliderView createView(JsonMap properties) {
		SliderView widget = new SliderView(getContext());
		// Each slider gets its listener here; updateListenerFlag reads it back and depends on it
		// being set.
		widget.setOnValueChangeListener(new SliderChangeListener(getHost()));
		return widget;
	}

	@Override
	public void applyAttributes(String type, SliderView widget, JsonMap properties) {
		// the background colour is applied here and removed so the base class does not handle it
		if (properties.has("backgroundColor")) {
			// When backgroundColor is present the binder applies every property in the map, not
			// just the colour, before the key is removed and the rest go to the base class.
			getAccessor(widget).onBindView(widget, properties);
			properties.removeKey("backgroundColor");
		}
		super.applyAttributes(type, widget, properties);
	}

	@Override
	public SliderBinder getAccessor(SliderView widget) {
		return binder;
	}

	@Override
	public Object handleCustomMethod(SliderView widget, String method, JsonMap args, JsEmitter callback) {
		switch (method) {
			case "stepUp":
				// Steps count in progress units, not value units, and fractions are floored:
				// stepUp 2.7 moves two steps, which on the default 128-step split of 0 to 100 is
				// 1.5625.
				float amount = args.getFloat("js_parameters", 1f).floatValue();
				widget.incrementProgress((int) Math.floor(amount));
				break;
			case "stepDown":
				amount = args.getFloat("js_parameters", 1f).floatValue();
				widget.decrementProgress((int) Math.floor(amount));
				break;
			case "getValue":
				return widget.getValue();
		}
		return null;
	}

	@Override
	public void handleCustomAttr(String type, SliderView widget, String event, boolean hasListener) {
		updateListenerFlag(widget, event, hasListener);
	}

	protected void updateListenerFlag(SliderView widget, String event, boolean hasListener) {
		SliderChangeListener listener = widget.getOnValueChangeListener();
		switch (event) {
			case "change":
				listener.setChangeEnabled(hasListener);
				break;
			case "changing":
				listener.setChangingEnabled(hasListener);
				break;
		}
	}

	@Override
	public String getName() {
		return "slider";
	}
}
