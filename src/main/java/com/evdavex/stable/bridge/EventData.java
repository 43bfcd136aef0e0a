/*
 * A script event object whose put writes into a nested "detail" map, while setDataset writes to
 * the outer object. clear empties only the detail.
 */
package com.evdavex.stable.bridge;

import com.evdavex.stable.element.ElementInfo;

public class EventData extends JsObject {
    private static final long serialVersionUID = 2979035365525047708L;
    private ValueMap detail = new ValueMap();

    public EventData() {
        super.put("detail", detail);
    }

    public final Object setDataset(ElementInfo dataset) {
        if (dataset != null) {
            super.put("dataset", dataset);
        }

        return this;
    }

    @Override
    public void clear() {
        this.detail.clear();
    }

    @Override
    public final Object put(String key, Object value) {
        return this.detail.put(key, value);
    }
}
