package com.evdavex.stable.radio;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

/**
 * Renders "radio-group" elements and sends the checked radio's value to script as "change".
 */
public class RadioGroupFactory extends ViewComponent2<RadioGroupView> {

    public RadioGroupFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "radio-group";
    }

    @Override
    public RadioGroupView createView(JsonMap options) {
        return new RadioGroupView(getContext());
    }

    @Override
    public void handleCustomAttr(String name, RadioGroupView view, String event, boolean add) {
        if (!"change".equals(event)) {
            super.handleCustomAttr(name, view, event, add);
        } else if (!add) {
            view.setListener(null);
        } else {
            view.setListener(new RadioGroupView.OnRadioCheckedListener() {
                @Override
                public void onRadioChecked(RadioGroupView group, RadioView radio) {
                    ScriptObject state = getStateOf(group);
                    if (state != null) {
                        EventData data = new EventData();
                        data.put("value", radio.getValue());
                        ElementInfo info = ViewUtils.getViewState(group);
                        if (info != null) {
                            data.setDataset(info);
                        }
                        state.fireEvent("change", data);
                    }
                }
            });
        }
    }
}
