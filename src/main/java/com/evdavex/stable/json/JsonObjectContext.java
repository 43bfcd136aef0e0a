/*
 * Wraps an org.json JSONObject as a JsonContext that tolerates a null object. In that case every
 * read returns its default (false, NaN, 0, "" or null), has returns false, isNull returns true and
 * set does nothing. Nested arrays and objects are wrapped on demand as JsonArrayContext and
 * JsonObjectContext. parse builds an instance from text. EMPTY is the shared instance with no
 * object, returned for empty or unparsable input.
 */
package com.evdavex.stable.json;

import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectContext implements JsonContext {
    public static final JsonContext EMPTY = new JsonObjectContext();

    private JSONObject json;

    public JsonObjectContext() {
    }

    /**
     * Blank input and malformed JSON both give EMPTY; the parse error is only printed, so callers
     * cannot tell the two apart.
     */
    public static final JsonContext parse(String str) {
        if (StringUtils.isEmpty(str)) {
            return EMPTY;
        }

        try {
            JSONObject obj = new JSONObject(str);
            return wrap(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EMPTY;
    }

    public final Object getValue(String key) {
        if (json != null) {
            return json.opt(key);
        }
        return null;
    }

    @Override
    public JSONObject asJSONObject() {
        // Returns the wrapped instance itself, so changes made through set show up for anyone
        // holding it; EMPTY returns null.
        return json;
    }

    @Override
    public final boolean has(String key) {
        if (json != null) {
            return json.has(key);
        }
        return false;
    }

    @Override
    public final boolean isNull(String key) {
        if (json != null) {
            return json.isNull(key);
        }
        // A wrapper around null treats every key as null, just as org.json does for a missing key.
        return true;
    }

    @Override
    public int length() {
        if (json != null) {
            return json.length();
        }
        return 0;
    }

    @Override
    public Object opt(String key) {
        return getValue(key);
    }

    @Override
    public final boolean optBoolean(String key) {
        if (json != null) {
            return json.optBoolean(key);
        }
        return false;
    }

    @Override
    public final boolean optBoolean(String key, boolean defaultValue) {
        if (json != null) {
            return json.optBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final double optDouble(String key) {
        if (json != null) {
            return json.optDouble(key);
        }
        // NaN matches what org.json's optDouble without a default returns when no number is
        // available.
        return Double.NaN;
    }

    @Override
    public final double optDouble(String key, double defaultValue) {
        if (json != null) {
            return json.optDouble(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final int optInt(String key) {
        if (json != null) {
            return json.optInt(key);
        }
        return 0;
    }

    @Override
    public final int optInt(String key, int defaultValue) {
        if (json != null) {
            return json.optInt(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final JSONArray optJSONArray(String key) {
        if (json != null) {
            return json.optJSONArray(key);
        }
        return null;
    }

    @Override
    public final ArgList optJSONBundle(String key) {
        // The local name shadows the field. It holds the child array, or null when the key is
        // missing or not an array.
        JSONArray json = optJSONArray(key);
        if (json != null) {
            return new JsonArrayContext(json);
        }
        return null;
    }

    @Override
    public JsonContext optJSONContext(String key) {
        // The local name shadows the field. It holds the child object, or null when the key is
        // missing or not an object.
        JSONObject json = optJSONObject(key);
        if (json != null) {
            return new JsonObjectContext(json);
        }
        return null;
    }

    @Override
    public final JSONObject optJSONObject(String key) {
        if (json != null) {
            return json.optJSONObject(key);
        }
        return null;
    }

    @Override
    public final long optLong(String key) {
        if (json != null) {
            return json.optLong(key);
        }
        return 0;
    }

    @Override
    public final long optLong(String key, long defaultValue) {
        if (json != null) {
            return json.optLong(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final String optString(String key) {
        if (json != null) {
            return json.optString(key);
        }
        return "";
    }

    @Override
    public final String optString(String key, String defaultValue) {
        if (json != null) {
            return json.optString(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void set(String key, Object value) {
        // Does nothing on EMPTY or any wrapper around null. A JSONException from put, such as for
        // a non-finite number, is printed and the entry is not set.
        if (json != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String toString() {
        if (json != null) {
            return json.toString();
        }
        return "{}";
    }

    public JsonObjectContext(JSONObject json) {
        this.json = json;
    }

    /**
     * The object is stored as given, not copied.
     */
    public static final JsonContext wrap(JSONObject json) {
        return new JsonObjectContext(json);
    }
}
