package com.evdavex.stable.radio;

import android.view.Gravity;
import android.widget.RadioButton;

import com.evdavex.stable.checkable.CompoundButtonChangeBinder;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

/**
 * Renders "radio" elements as RadioView, 25 by 25 by default; checked, value, color and the
 * change event are handled as for a checkbox.
 */
public class RadioButtonFactory extends CompoundButtonChangeBinder<RadioButton> {

    public RadioButtonFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public JsonMap createDefaultOptions() {
        JsonMap options = new JsonMap();
        options.setValue("height", 25);
        options.setValue("width", 25);
        return options;
    }

    @Override
    public RadioButton createView(JsonMap options) {
        RadioView result = new RadioView(getContext());
        result.setGravity(Gravity.START);
        return result;
    }

    @Override
    public String getName() {
        return "radio";
    }
}
