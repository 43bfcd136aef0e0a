/*
 * Builds a map that describes what is exposed to script: a "methods" list of {name} entries and an
 * "attrs" list of {name, writable} entries. Each list is created and put under its key on the
 * first add, so a spec with no methods has no "methods" key. Every adder returns this, so calls
 * can be chained.
 */
package com.evdavex.stable.bridge;

public class BridgeSpec extends ValueMap {
    private static final long serialVersionUID = -1473135592246146427L;
    private JsArrayList methods;
    private JsArrayList attrs;

    public BridgeSpec() {
    }

    public BridgeSpec addMethod(String name) {
        if (this.methods == null) {
            this.methods = new JsArrayList();
            // The map holds this same list object, so later adds to the field appear under
            // "methods" without another put.
            this.put("methods", this.methods);
        }

        ValueMap item = new ValueMap();
        item.put("name", name);
        this.methods.add(item);
        return this;
    }

    public BridgeSpec addMethods(String[] methods) {
        if(methods != null) {
            for (String method : methods) {
                this.addMethod(method);
            }
        }

        return this;
    }

    public BridgeSpec addAttr(String name, boolean accessor) {
        if (this.attrs == null) {
            this.attrs = new JsArrayList();
            this.put("attrs", this.attrs);
        }

        ValueMap item = new ValueMap();
        item.put("name", name);
        item.put("writable", accessor);
        this.attrs.add(item);
        return this;
    }

    public BridgeSpec addAttrs(String[] attrs) {
        if(attrs != null) {
            for (String attr : attrs) {
                // Attributes added in bulk are always marked read-only (writable false).
                this.addAttr(attr, false);
            }
        }

        return this;
    }
}
