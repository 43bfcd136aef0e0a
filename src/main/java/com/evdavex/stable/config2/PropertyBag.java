/*
 * A named set of string properties, keyed by property name, with each value stored as a Property2.
 */
package com.evdavex.stable.config2;

import com.evdavex.stable.util.StringUtils;

import java.util.Hashtable;

public class PropertyBag {

    public String name;
    public Hashtable<String, Property2> properties;

    public PropertyBag(String name) {
        this.name = name;
        this.properties = new Hashtable<String, Property2>();
    }

    public void put(String propName, String value) {
        // Pairs with an empty name or value are dropped, so get returns null for them. A repeated
        // name replaces the earlier entry.
        if (!StringUtils.isEmpty(propName) && !StringUtils.isEmpty(value)) {
            Property2 prop = new Property2(propName, value);
            this.properties.put(propName, prop);
        }
    }

    public String get(String key) {
        Property2 prop = this.properties.get(key);
        if (prop != null) {
            return prop.value;
        } else {
            return null;
        }
    }
}
