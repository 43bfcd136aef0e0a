package com.evdavex.stable.radio;

import android.content.Context;
import android.view.ViewParent;
import android.widget.RadioButton;

import com.evdavex.stable.bridge.ComponentValue;
import com.evdavex.stable.container.Component;
import com.evdavex.stable.container.EventDispatcher;
import com.evdavex.stable.drawable.DrawableHelper;
import com.evdavex.stable.textstyle.TextStyler;
import com.evdavex.stable.view.ViewUtils;
import com.pfl.nexparcel.R;

/**
 * Radio button with no button drawable; its checked state is drawn by a round background. When it
 * becomes checked it tells the nearest radio group, which unchecks the others.
 */
public class RadioView extends RadioButton implements Component, EventDispatcher {

    public RadioView(Context context) {
        super(context);
        TextStyler.applyDefaultText(this);
        setButtonDrawable(null);
        setBackground(DrawableHelper.createCheckableDrawable(5));
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && checked) {
            ViewParent parent = getParent();
            while (parent != null && !(parent instanceof RadioGroupView)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                ((RadioGroupView) parent).onRadioChecked(this);
            }
        }
    }

    /**
     * The value given by the "value" attribute, "on" without one.
     */
    String getValue() {
        String value = (String) getTag(R.color.secondary_text_default_material_dark);
        return value == null ? "on" : value;
    }

    @Override
    public void reset() {
        setChecked(false);
    }

    /**
     * A radio contributes its value only while checked.
     */
    @Override
    public ComponentValue values() {
        String type = ViewUtils.getViewType(this);
        if (type == null || !isChecked()) {
            return null;
        }
        return new ComponentValue(type, getValue());
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public String toString() {
        return "[radio]";
    }
}
