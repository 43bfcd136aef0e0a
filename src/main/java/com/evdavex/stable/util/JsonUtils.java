/*
 * Converts between JSON text, org.json objects and arrays, and Java lists, string arrays and maps.
 * Parse helpers catch parse errors and return a caller default, null or the input itself. The
 * converters treat a null source as empty and drop empty strings.
 */
package com.evdavex.stable.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils
{
    static final String[] EMPTY_STRINGS = new String[0];

    /**
     * toJsonArray returns this for every null list, so all callers share one instance and any
     * change to it is seen by all.
     */
    static final JSONArray EMPTY_ARRAY = new JSONArray();

    /**
     * Falls back to an empty object when put throws, for example on a null key.
     */
    public static JSONObject wrapObject(final String key, final Object val) {
        try {
            final JSONObject o = new JSONObject();
            o.put(key, val);
            return o;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject parseObject(final String src) {
        return parseObjectOr(src, (JSONObject) null);
    }

    /**
     * Returns the parsed object, or the source string unchanged when it does not parse as a JSON
     * object.
     */
    public static Object parseOrSelf(final String src) {
        try {
            return new JSONObject(src);
        } catch (Exception e) {
            return src;
        }
    }

    public static JSONObject parseObjectOr(final String src, final JSONObject defaultVal) {
        try {
            return new JSONObject(src);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static JSONArray parseArray(final String src) {
        return parseArrayOr(src, (JSONArray) null);
    }

    public static JSONArray parseArrayOr(final String src, final JSONArray defaultVal) {
        try {
            return new JSONArray(src);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Returns null for a null or empty object. Otherwise copies each non-empty key with its value
     * as optString text, so numbers and nested objects become strings.
     */
    public static JsonWrapper2 toMap(final JSONObject origin) {
        if (origin == null || origin.length() == 0) {
            return null;
        }
        JsonWrapper2 rv = new JsonWrapper2();
        Iterator<String> keys = origin.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String val = origin.optString(key);
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            rv.put(key, val != null ? val : "");
        }
        return rv;
    }

    /**
     * Keeps only non-empty entries, in order, converting non-string values to text: ["a", "", 5]
     * gives {"a", "5"}.
     */
    public static final String[] toStringArray(final JSONArray array)
    {
        if (array == null) {
            return EMPTY_STRINGS;
        }
        final int sz = array.length();
        final StringList list = new StringList(sz);
        for (int i = 0; i < sz; ++i) {
            String str = array.optString(i, null);
            if (!StringUtils.isEmpty(str)) {
                list.add(str);
            }
        }
        return list.toArray();
    }

    /**
     * The mapper runs only on non-empty entries, and entries it maps to null or empty are dropped
     * too.
     */
    public static final String[] toStringArray(final JSONArray array, final StringUtils.StringMapper filter)
    {
        if (array == null) {
            return EMPTY_STRINGS;
        }
        final int sz = array.length();
        final StringList list = new StringList(sz);
        for (int i = 0; i < sz; ++i) {
            String str = array.optString(i, null);
            if (!StringUtils.isEmpty(str)) {
                if (filter != null) {
                    str = filter.map(str);
                }
                if (!StringUtils.isEmpty(str)) {
                    list.add(str);
                }
            }
        }
        return list.toArray();
    }

    /**
     * Elements are cast unchecked to T, so the caller's type must match the raw JSON values.
     */
    public static final <T> List<T> toList(final JSONArray array)
    {
        if (array == null) {
            return null;
        }
        final int sz = array.length();
        final List<T> list = new ArrayList<T>(sz);
        for (int i = 0; i < sz; ++i) {
            list.add((T) array.opt(i));
        }
        return list;
    }

    public static final JSONArray toJsonArray(final List<? extends Object> list)
    {
        if (list == null) {
            return EMPTY_ARRAY;
        }
        final int size = list.size();
        final JSONArray res = new JSONArray();
        for (int i = 0; i < size; ++i) {
            Object item = list.get(i);
            // Null items become JSONObject.NULL so that later items keep their positions.
            res.put(item != null ? item : JSONObject.NULL);
        }
        return res;
    }
}
