/*
 * A CheckBox whose check indicator is drawn by a checkable background from DrawableHelper, with
 * the standard button drawable removed and default text styling applied. It reports its value tag
 * when checked and unchecks itself on reset.
 */
package com.evdavex.stable.checkbox;

import android.content.Context;
import android.widget.CheckBox;

import com.evdavex.stable.border.Background;
import com.evdavex.stable.bridge.ComponentValue;
import com.evdavex.stable.container.Component;
import com.evdavex.stable.container.EventDispatcher;
import com.evdavex.stable.drawable.DrawableHelper;
import com.evdavex.stable.textstyle.TextStyler;
import com.evdavex.stable.view.ViewUtils;
import com.pfl.nexparcel.R;

public class SimpleCheckBox extends CheckBox implements Component, EventDispatcher {
	private Background background;
	public SimpleCheckBox(Context context) {
		super(context);
		TextStyler.applyDefaultText(this);
		// With no button drawable the background is the only visual sign of the checked state.
		setButtonDrawable(null);
		background = DrawableHelper.createCheckableDrawable(1);
		setBackground(background);
	}
	
	@Override
	public void reset() {
		// Fires the checked listener only when the box was checked.
		setChecked(false);
	}
	
	@Override
	public ComponentValue values() {
		// No view type means the box is not reported at all, checked or not.
		String type = ViewUtils.getViewType(this);
		if (type == null) {
			return null;
		}
		// An unchecked box yields nothing; a checked one reports its value tag, or "on"
		// without it.
		String value = (String) getTag(R.color.secondary_text_default_material_dark);
		if (!isChecked()) {
			return null;
		} else if (value == null) {
			value = "on";
		}
		return new ComponentValue(type, value);
	}
	
	@Override
	public int getType() {
		return 1;
	}
	
	@Override
	public String toString() {
		return "[check-box]";
	}
}
