package com.evdavex.stable.query;

import com.evdavex.stable.json.ArgList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read access to the JSON object of an API call or an option set; see json.JsonObjectContext.
 */
public interface JsonContext {

    JSONObject asJSONObject();

    boolean has(String key);

    boolean isNull(String key);

    int length();

    Object opt(String key);

    boolean optBoolean(String key);

    boolean optBoolean(String key, boolean defaultValue);

    double optDouble(String key);

    double optDouble(String key, double defaultValue);

    int optInt(String key);

    int optInt(String key, int defaultValue);

    JSONArray optJSONArray(String key);

    ArgList optJSONBundle(String key);

    JsonContext optJSONContext(String key);

    JSONObject optJSONObject(String key);

    long optLong(String key);

    long optLong(String key, long defaultValue);

    String optString(String key);

    String optString(String key, String defaultValue);

    void set(String key, Object value);

    String getUrl();
}
