/*
 * Wraps a plain Java List so it can be read through the typed-accessor interface. Each accessor
 * checks the element's runtime type and throws with the offending value on a mismatch.
 */
package com.evdavex.stable.data;

import java.util.List;

// A data view that is backed by a list.
public class ListDataView implements CanvasArgs {
    private final List<?> items;

    public ListDataView(List<?> items) {
        this.items = items;
    }

    @Override
    public CanvasArgs getList(int i) {
        // An out-of-range index throws from the list itself, before any type check.
        Object value = items.get(i);
        if (value instanceof List) {
            // A new wrapper is made on each call, around the same nested list.
            return new ListDataView((List<? extends Object>) value);
        }
        throw new IllegalArgumentException("The value at index '" + i + "' is not a List. Got: " + value);
    }

    @Override
    public float getFloat(int i) {
        Object value = items.get(i);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        throw new IllegalArgumentException("The value at index '" + i + "' is not a Number. Got: " + value);
    }

    @Override
    public String getString(int i) {
        Object value = items.get(i);
        if (value instanceof String) {
            return (String) value;
        }
        throw new IllegalArgumentException("The value at index '" + i + "' is not a String. Got: " + value);
    }

    @Override
    public boolean getBoolean(int i) {
        Object value = items.get(i);
        if (value instanceof Boolean) {
            return (boolean) value;
        }
        throw new IllegalArgumentException("The value at index '" + i + "' is not a Boolean. Got: " + value);
    }

    @Override
    public int getInt(int i) {
        Object value = items.get(i);
        if (value instanceof Number) {
            // intValue truncates floating values toward zero, so 2.7 gives 2 and -2.7 gives -2.
            return ((Number) value).intValue();
        }
        throw new IllegalArgumentException("The value at index '" + i + "' is not a Number. Got: " + value);
    }

    @Override
    public Object get(int i) {
        // Returns the element unconverted, so nested lists stay List objects rather than wrappers.
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }

    @Override
    public List<?> toList() {
        // Returns the backing list itself, not a copy.
        return items;
    }
}
