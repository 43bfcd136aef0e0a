package com.evdavex.stable.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.evdavex.stable.convert.BooleanParser;

/**
 * JSON-object-like attribute map. Keys keep their insertion order, nested objects are maps of the
 * same class and arrays are Lists, so new JSONObject(this) and toString() give the JSON text back.
 * The typed getters convert leniently: a number stored as text is read as a number, and a value
 * that can't be converted reads as null (or the given default).
 */
public class AttributeWriter extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 6121905817164338561L;

    public AttributeWriter() {
    }

    public AttributeWriter(Map data) {
        super(data);
    }

    /**
     * Parses a JSON object text; anything else throws AttributeException.
     */
    public AttributeWriter(String json) throws AttributeException {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            throw new AttributeException("Not a JSON object: " + json, e);
        }
        readObject(object, this);
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> newSizedList(int size) {
        return new ArrayList<T>(size);
    }

    private void readObject(JSONObject object, AttributeWriter target) {
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            target.put(key, readValue(object.opt(key)));
        }
    }

    private Object readValue(Object value) {
        if (value instanceof JSONObject) {
            AttributeWriter child = newChild();
            readObject((JSONObject) value, child);
            return child;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = newSizedList(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(readValue(array.opt(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /**
     * Nested objects are made of the same class as this map (JsonMap gives JsonMaps).
     */
    private AttributeWriter newChild() {
        try {
            return getClass().newInstance();
        } catch (Exception e) {
            return new AttributeWriter();
        }
    }

    public final Object opt(String key) {
        return get(key);
    }

    public final boolean has(String key) {
        return containsKey(key);
    }

    public final boolean contains(String key) {
        return containsKey(key);
    }

    public final boolean hasEntry(String key) {
        return containsKey(key);
    }

    /**
     * True when the key holds a value other than null.
     */
    public final boolean hasValue(String key) {
        return get(key) != null;
    }

    public final int length() {
        return size();
    }

    /**
     * Stores the value; a null key can't be stored.
     */
    public final void putAttribute(String key, Object value) throws AttributeException {
        if (key == null) {
            throw new AttributeException("Null key");
        }
        put(key, value);
    }

    public final void set(String key, Object value) {
        put(key, value);
    }

    public final void removeKey(String key) {
        remove(key);
    }

    /**
     * The List stored under the key; null when missing or not a List.
     */
    public final List<Object> getArray(String key) {
        Object value = get(key);
        return value instanceof List ? (List<Object>) value : null;
    }

    public final Object getObject(String key) {
        return get(key);
    }

    public final Object getRaw(String key) {
        return get(key);
    }

    public final Object getRawValue(String key) {
        return get(key);
    }

    /**
     * The value as text; a whole number stored as a double reads without ".0".
     */
    public final String getString(String key) {
        Object value = get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return value.toString();
    }

    public final String getString(String key, String defaultValue) {
        String value = getString(key);
        return value != null ? value : defaultValue;
    }

    public final String getStringOr(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public final String optString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /**
     * A number, or a text that reads as one; else null.
     */
    public final Number getNumber(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public final Number getNumber(String key, float defaultValue) {
        Number value = getNumber(key);
        return value != null ? value : Float.valueOf(defaultValue);
    }

    public final Integer getInteger(String key) {
        Number value = getNumber(key);
        return value != null ? Integer.valueOf(value.intValue()) : null;
    }

    public final Integer getInteger(String key, int defaultValue) {
        Integer value = getInteger(key);
        return value != null ? value : defaultValue;
    }

    public final Integer getInt(String key) {
        return getInteger(key);
    }

    public final Long getLong(String key) {
        Number value = getNumber(key);
        return value != null ? Long.valueOf(value.longValue()) : null;
    }

    public final Float getFloat(String key) {
        Number value = getNumber(key);
        return value != null ? Float.valueOf(value.floatValue()) : null;
    }

    public final Float getFloat(String key, float defaultValue) {
        Float value = getFloat(key);
        return value != null ? value : defaultValue;
    }

    public final Double getDouble(String key) {
        Number value = getNumber(key);
        return value != null ? Double.valueOf(value.doubleValue()) : null;
    }

    public final Boolean getBoolean(String key) {
        return BooleanParser.parse(get(key));
    }

    public final Boolean getBooleanOrNull(String key) {
        return getBoolean(key);
    }

    public final Boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = getBoolean(key);
        return value != null ? value : Boolean.valueOf(defaultValue);
    }

    public final Boolean getBooleanOr(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public final Boolean optBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public JSONObject asJSONObject() {
        return new JSONObject(this);
    }

    public String toJsonString() {
        return toString();
    }

    /**
     * The map as JSON text.
     */
    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
