/*
 * Holds request parameters as a raw JSON string alongside a parsed JSONObject, built from JSON
 * text or from a URL query string. The factories keep both forms in step, and merge folds another
 * instance's parsed keys in and then regenerates the raw text.
 */
package com.evdavex.stable.query;

import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.StringUtils;

import java.util.Iterator;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams {
    
    private String raw;
    /**
     * Stays null when raw is empty or is not valid JSON.
     */
    private JSONObject json;
    
    public JsonParams() { }
    
    /**
     * Parse errors are swallowed, so the string constructor never throws on bad JSON.
     */
    private final void parseRaw() {
        if (!StringUtils.isEmpty(raw)) {
            try {
                json = new JSONObject(raw);
            } catch (Exception error) {
                // malformed JSON leaves the parsed object unset
            }
        }
    }
    
    public final String getJsonString() {
        if (!StringUtils.isEmpty(raw)) {
            return raw;
        } else {
            return "{}";
        }
    }
    
    public final boolean isEmpty() {
        return StringUtils.isEmpty(raw);
    }
    
	@Override
    public String toString() {
        return raw;
    }
    
    public JsonParams(String json) {
        this.raw = json;
        parseRaw();
    }
    
    /**
     * Returns null when the URI has no '?'; otherwise the text after the first '?' is parsed, e.g.
     * "p?a=1&b=2" gives keys a and b with string values 1 and 2.
     */
    public static final JsonParams fromUrl(String uri) {
        int pos = uri.indexOf("?");
        if (pos < 0) {
            return null;
        }
        String query = uri.substring(pos + 1);
        return fromQuery(query);
    }
    
    public static final JsonParams fromQuery(String query) {
        JSONObject json = toJsonObject(query);
        JsonParams params = new JsonParams();
        params.json = json;
        params.raw = json.toString();
        return params;
    }
    
    private static JSONObject toJsonObject(String query) {
        JsonWrapper json = new JsonWrapper();
        try {
            StringTokenizer tokenizer = new StringTokenizer(query, "&");
            while (tokenizer.hasMoreElements()) {
                String keyValue = tokenizer.nextToken();
                if (keyValue.length() > 0) {
                    // Splits at the first '=', so "k=x=y" gives key "k" with value "x=y"; a token
                    // without '=' is put under the key "value".
                    int pos = keyValue.indexOf('=');
                    if (pos < 0) {
                        json.put("value", keyValue);
                    } else {
                        String key = keyValue.substring(0, pos);
                        String value = keyValue.substring(pos + 1);
                        json.put(key, value);
                    }
                }
            }
        } catch (Exception error) {
        	error.printStackTrace();
        }
        return json.getJson();
    }
    
    public final void merge(JsonParams params) {
        if (params == null) {
            return;
        }
        merge(params.json);
    }
    
    private void merge(JSONObject json) {
        if (json == null) {
            return;
        }
        // With no parsed object of its own, this instance takes the other's object itself, not a
        // copy, so both then share it.
        if (this.json == null) {
            this.json = json;
        } else {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                Object value = json.opt(name);
                if (name != null) {
                    try {
                        // Equal keys are overwritten, and putOpt skips null values.
                        this.json.putOpt(name, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Keeps raw in step so getJsonString and toString show the merged keys.
        raw = this.json.toString();
    }
    
}
