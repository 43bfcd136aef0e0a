package com.evdavex.stable.widget3;

import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.registry.AttributeHandler;
import com.evdavex.stable.view.ViewComponent2;

/**
 * Registers PickerLayout under the component name "picker" and maps its attributes: mode, range,
 * range-key, value, start, end, fields and disabled.
 */
public class PickerManager extends ViewComponent2<PickerLayout> {

    private final Accessor<PickerLayout> accessor = new AttributeHandler<PickerLayout>() {
        @Override
        public void onBindView(PickerLayout view, JsonMap attrs) {
            for (String key : attrs.keySet()) {
                switch (key) {
                    case "mode":
                        view.setMode(attrs.getString("mode"));
                        break;
                    case "range":
                        view.setRange(attrs);
                        break;
                    case "range-key":
                        view.setRangeKey(attrs.getString("range-key"));
                        break;
                    case "value":
                        view.setValue(attrs.get("value"));
                        break;
                    case "start":
                        view.setStart(attrs.getString("start"));
                        break;
                    case "end":
                        view.setEnd(attrs.getString("end"));
                        break;
                    case "fields":
                        view.setFields(attrs.getString("fields"));
                        break;
                    case "disabled":
                        view.setDisabled(BooleanParser.isTrue(attrs.get("disabled")));
                        break;
                }
            }
        }

        @Override
        public Object getProperty(PickerLayout view, String key) {
            return "value".equals(key) ? view.getValue() : null;
        }
    };

    public PickerManager(ModuleContext host) {
        super(host);
    }

    @Override
    public PickerLayout createView(JsonMap options) {
        return new PickerLayout(getHost());
    }

    @Override
    public Accessor<PickerLayout> getAccessor(PickerLayout view) {
        return accessor;
    }

    @Override
    public String getName() {
        return "picker";
    }
}
