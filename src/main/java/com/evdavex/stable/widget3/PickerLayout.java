package com.evdavex.stable.widget3;

import android.view.View;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.picker.PickerChangeListener;
import com.evdavex.stable.picker.PickerData;
import com.evdavex.stable.picker.PickerGroup;
import com.evdavex.stable.picker.PickerItem;
import com.evdavex.stable.picker.PickerView;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.touch.HitAreaLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The "picker" tag: a container whose tap opens the picker sheet. Modes are "selector" (one column
 * of range), "multiSelector" (columns of range), "time" (hours and minutes) and "date" (year, month,
 * day as fields allows). Confirm reports "change" with the value, a turned column of a
 * multiSelector reports "columnchange", and closing without a choice reports "cancel".
 */
public class PickerLayout extends HitAreaLayout implements View.OnClickListener {

    private final ModuleContext host;
    private String mode = "selector";
    private JsonMap range;
    private String rangeKey;
    private Object value;
    private String start;
    private String end;
    private String fields = "day";
    private boolean disabled;
    private PickerView sheet;

    public PickerLayout(ModuleContext host) {
        super(host);
        this.host = host;
        setOnClickListener(this);
    }

    void setMode(String mode) {
        this.mode = mode != null ? mode : "selector";
    }

    /**
     * A new range reaches the open sheet as well, so a column change can relink the others.
     */
    void setRange(JsonMap attrs) {
        this.range = attrs;
        if (sheet != null && sheet.isShowing()) {
            sheet.getGroup().setData(buildData());
        }
    }

    void setRangeKey(String rangeKey) {
        this.rangeKey = rangeKey;
    }

    void setValue(Object value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }

    void setStart(String start) {
        this.start = start;
    }

    void setEnd(String end) {
        this.end = end;
    }

    void setFields(String fields) {
        this.fields = fields != null ? fields : "day";
    }

    void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public void onClick(View v) {
        if (disabled) {
            return;
        }
        PickerGroup group = new PickerGroup(getContext());
        group.setData(buildData());
        if (group.getColumnCount() == 0) {
            return;
        }
        group.setSelectedIndexes(toIndexes(value));
        // A single column records its turns only while the group has a listener.
        group.setListener(new PickerChangeListener() {
            @Override
            public void onItemsChanged(List<PickerItem> items) {
                if (!"multiSelector".equals(mode)) {
                    return;
                }
                for (PickerItem item : items) {
                    EventData data = new EventData();
                    data.put("column", item.getColumn());
                    data.put("value", item.getIndex());
                    fire("columnchange", data);
                }
            }
        });
        sheet = new PickerView(getContext(), group, new PickerView.ResultListener() {
            @Override
            public void onConfirm(List<PickerItem> items) {
                value = toValue(items);
                EventData data = new EventData();
                data.put("value", value);
                fire("change", data);
            }

            @Override
            public void onCancel() {
                fire("cancel", new EventData());
            }
        });
        sheet.show();
    }

    private void fire(String event, EventData data) {
        ScriptObject object = host.getObjectStore().typeOf(this);
        if (object != null) {
            object.fireEvent(event, data);
        }
    }

    PickerData buildData() {
        PickerData data;
        if ("time".equals(mode)) {
            data = PickerData.createTimeData();
        } else if ("date".equals(mode)) {
            data = PickerData.createDateData(fields, start, end);
            data.setKey(fields);
        } else {
            data = range != null ? PickerData.fromSource(range, "range") : new PickerData();
            data.setTitle(rangeKey);
            return data;
        }
        data.setSubtitle(mode);
        data.setUnit(start);
        data.setFormat(end);
        return data;
    }

    /**
     * The value as column indexes: a number or a list for the selectors, "HH:mm" for time and
     * "YYYY-MM-DD" (as far as fields goes) for date.
     */
    private List<Integer> toIndexes(Object value) {
        List<Integer> indexes = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                indexes.add(toInt(item));
            }
        } else if (value instanceof Number) {
            indexes.add(((Number) value).intValue());
        } else if (value instanceof String && ("time".equals(mode) || "date".equals(mode))) {
            String[] parts = ((String) value).split("time".equals(mode) ? ":" : "-");
            for (int i = 0; i < parts.length; i++) {
                int number = toInt(parts[i]);
                if ("date".equals(mode)) {
                    number -= i == 0 ? startYear() : 1;
                }
                indexes.add(number);
            }
        } else if (value instanceof String) {
            indexes.add(toInt(value));
        }
        return indexes;
    }

    private Object toValue(List<PickerItem> items) {
        if ("selector".equals(mode)) {
            return items.isEmpty() ? null : items.get(0).getIndex();
        }
        if ("multiSelector".equals(mode)) {
            List<Object> indexes = new ArrayList<>();
            for (PickerItem item : items) {
                indexes.add(item.getIndex());
            }
            return indexes;
        }
        StringBuilder text = new StringBuilder();
        for (PickerItem item : items) {
            int number = item.getIndex();
            if ("date".equals(mode)) {
                number += item.getColumn() == 0 ? startYear() : 1;
                if (text.length() > 0) {
                    text.append('-');
                }
            } else if (text.length() > 0) {
                text.append(':');
            }
            text.append(number < 10 ? "0" + number : String.valueOf(number));
        }
        return text.toString();
    }

    private int startYear() {
        return start != null && start.length() > 0 ? toInt(start.split("-")[0]) : 1900;
    }

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "[picker]";
    }
}
