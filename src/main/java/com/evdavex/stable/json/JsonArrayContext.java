/*
 * Wraps an org.json JSONArray as an ArgList that works even without an array: with a null array,
 * length is 0, toString gives "[]" and every getter returns its default. EMPTY is the shared
 * instance with no array.
 */
package com.evdavex.stable.json;

import com.evdavex.stable.query.JsonContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayContext implements ArgList {
    public static final ArgList EMPTY = new JsonArrayContext();

    private JSONArray array;

    public JsonArrayContext() {
    }

    public long getLongOr(int index, long value) {
        if (array != null) {
            // optLong returns the default for an out-of-range index or for a value it cannot read
            // as a number.
            return array.optLong(index, value);
        }
        return value;
    }

    @Override
    public long getLong(int index) {
        return getLongOr(index, 0);
    }

    @Override
    public String getString(int index) {
        return getStringOr(index, "");
    }

    @Override
    public int length() {
        if (array != null) {
            return array.length();
        }
        return 0;
    }

    @Override
    public String toString() {
        if (array != null) {
            return array.toString();
        }
        return "[]";
    }

    public JsonArrayContext(JSONArray array) {
        this.array = array;
    }

    @Override
    public String getStringOr(int index, String defaultValue) {
        if (array != null) {
            return array.optString(index, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public JsonContext getContext(int index) {
        JSONObject json = null;
        if (array != null) {
            // Only an element that is a JSON object is wrapped; any other element, an out-of-range
            // index or a null array gives null.
            json = array.optJSONObject(index);
        }

        if (json != null) {
            return new JsonObjectContext(json);
        }
        return null;
    }

    public static final ArgList wrap(JSONArray array) {
        return new JsonArrayContext(array);
    }
}
