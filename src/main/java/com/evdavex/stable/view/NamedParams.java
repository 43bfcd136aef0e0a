/*
 * Hashtable from attribute name to data path, labelled with the component type name that ViewUtils
 * later uses to find the factory for bound values.
 */
package com.evdavex.stable.view;

import java.util.Hashtable;

public class NamedParams extends Hashtable<String, String> {

    private static final long serialVersionUID = -664937512206338949L;

    private String name;

    public NamedParams(String name) {
        this.name = name;
    }

    public void addParam(String key, String path) {
        this.put(key,

                path);
    }

    public String getName() {
        return name;
    }
}
