/*
 * Per-view record that ViewUtils keeps in a view tag: id, component type, binding name, an
 * accumulating attribute map and an ElementInfo of runtime state.
 */
package com.evdavex.stable.view;

import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.referer.JsonMap;

/**
 * Metadata and state stored on a view.
 */
public class ComponentState {
    private String id;
    private String type;
    private String name;
    /**
     * Final and created eagerly, so every mergeAttributes call folds into this one instance
     * instead of replacing it.
     */
    private final JsonMap attributes = new JsonMap();
    private ElementInfo state = new ElementInfo();

    public void mergeAttributes(JsonMap attr) {
        attributes.merge(attr);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ElementInfo getState() {
        return state;
    }

    public void putState(String key, Object value) {
        state.put(key, value);
    }

    /**
     * A null tag never matches, even while id is still null.
     */
    public boolean matchesId(String tag) {
        return tag != null && tag.equals(id);
    }
}
