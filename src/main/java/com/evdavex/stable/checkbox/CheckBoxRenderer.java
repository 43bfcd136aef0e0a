/*
 * Creates "checkbox" elements as SimpleCheckBox views with a 25 by 25 default size, start gravity
 * and an InputTransformation on their text. Change handling comes from CompoundButtonChangeBinder,
 * and the element name comes from the overridable typeName field.
 */
package com.evdavex.stable.checkbox;

import android.view.Gravity;
import android.widget.CheckBox;

import com.evdavex.stable.button.InputTransformation;
import com.evdavex.stable.checkable.CompoundButtonChangeBinder;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

public class CheckBoxRenderer extends CompoundButtonChangeBinder<CheckBox> {
	
	/**
	 * Subclasses may set another tag name, since getName returns this field.
	 */
	protected String typeName = "checkbox";

	public CheckBoxRenderer(ModuleContext host) {
		super(host);
	}

	@Override
	public JsonMap createDefaultOptions() {
		// Defaults for size only; any other option is left to the base class and the element's own
		// attributes.
		JsonMap options = new JsonMap();
		options.setValue("height", 25);
		options.setValue("width", 25);
		return options;
	}

	@Override
	public String getName() {
		return typeName;
	}

	@Override
	public CheckBox createView(JsonMap options) {
		// Returns the custom subclass so the view also reports its value and supports reset as a
		// Component.
		SimpleCheckBox result = new SimpleCheckBox(getContext());
		result.setGravity(Gravity.START);
		result.setTransformationMethod(new InputTransformation());
		return result;
	}

}
