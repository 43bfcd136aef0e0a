/*
 * Renders "checkbox-group" elements as CheckBoxGroup views and ties the "change" attribute to a
 * script callback. Adding the attribute installs an item listener that, on every box toggle,
 * gathers the value tags of all checked boxes and calls the element's script "change" method with
 * them plus the element's dataset. Removing it clears the listener; other attributes go to the
 * base class.
 */
package com.evdavex.stable.checkbox;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;
import com.pfl.nexparcel.R;

import java.util.ArrayList;

public class CheckBoxGroupRenderer extends ViewComponent2<CheckBoxGroup> {

	public CheckBoxGroupRenderer(ModuleContext context) {
		super(context);
	}

	@Override
	public String getName() {
		return "checkbox-group";
	}

	@Override
	public CheckBoxGroup createView(JsonMap options) {
		return new CheckBoxGroup(getContext());
	}
	
	@Override
	public void handleCustomAttr(String tagName, CheckBoxGroup view, String attribute, boolean isAdd) {
		if("change".equals(attribute)) {
			setChangeListener(view, attribute, isAdd);
		} else {
			super.handleCustomAttr(tagName, view, attribute, isAdd);
		}
		
	}
	
	protected void setChangeListener(CheckBoxGroup view, String attribute, boolean isAdd) {
		// Removing the attribute sets a null listener, so later toggles reach no script.
		if(!isAdd) {
			view.setItemListener(null);
		} else {
			view.setItemListener(new CheckBoxGroup.OnItemCheckedListener() {

				@Override
				public void onItemChecked(CheckBoxGroup parent, CompoundButton buttonView) {
					// With no script state for the view the toggle is dropped.
					ScriptObject state = getStateOf(parent);
					if(state != null) {
						ArrayList<String> values = new ArrayList<String>();
						final int N = parent.getCheckBoxCount();
						for (int i = 0; i < N; i++) {
							CheckBox box = parent.getCheckBox(i);
							if(box.isChecked()) {
								String value = (String) box.getTag(R.color.secondary_text_default_material_dark);
								if(value == null) {
									// Unlike CheckBoxGroup.values(), an untagged checked box
									// contributes "" here rather than "on", e.g. one untagged
									// checked box yields [""].
									value = "";
								}
								values.add(value);
							}
						}
						EventData data = new EventData();
						data.put("value", values);
						ElementInfo info = ViewUtils.getViewState(parent);
						// The dataset is attached only when view state is found; otherwise the
						// event carries just the values.
						if(info != null) {
							data.setDataset(info);
						}
						// Fires synchronously inside the checked-change callback, after the box's
						// new state is already visible to the loop above.
						state.callMethod("change", data);
					}
				}
				
			});
		}
		
	}

}
