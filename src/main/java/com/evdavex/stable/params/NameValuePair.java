/*
 * Holds one immutable parameter and turns lists of them into a query string or a JSON payload.
 * Both list conversions read values through getValueString, so a null value becomes an empty
 * string. Both return null for a null or empty list.
 */
package com.evdavex.stable.params;

import com.evdavex.stable.crypto.JsonPayload;
import com.evdavex.stable.network.HashUtil;
import com.evdavex.stable.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NameValuePair implements Cloneable{

    /**
     * field name
     */
    private final String name;

    /**
     * field value
     */
    private final Object value;

    /**
     * Default Constructor taking a name and a value. The value may be null.
     *
     * @param name The name.
     * @param value The value.
     * @exception  IllegalArgumentException if name is null
     */
    public NameValuePair(String name, Object value) {
        // A null name is rejected here, so later code can use getName without a null check; the
        // value may be null.
        if (name == null) {
            throw new IllegalArgumentException("name may not be null");
        }
        this.name = name;
        this.value = value;
    }



    /**
     * Get the name.
     *
     * @return The name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Get the value.
     *
     * @return The value.
     */
    public String getValueString() {
        // A null value is rendered as an empty string.
        if (value != null) {
            return value.toString();
        }
        return "";
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append(name).append("=").append(value);
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Skips pairs with empty names. When encode is set, a value is passed through HashUtil.encode
     * unless HashUtil.isEncoded reports it as already encoded. For example, [a=1, b=2] gives
     * a=1&b=2.
     */
    public static String toQueryString(List<NameValuePair> pairs, boolean encode) {
        if (!(pairs != null && !pairs.isEmpty())) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int szie = pairs.size();
        for (int i = 0; i < szie; i++) {
            NameValuePair pair = pairs.get(i);
            String key = pair.getName();
            String value = pair.getValueString();
            if(StringUtils.isEmpty(key))
                continue;
            if(value == null)
                value = "";
            sb.append(key).append("=");
            if (encode){
                if(!HashUtil.isEncoded(value)){
                    value = HashUtil.encode(value);
                }
            }
            sb.append(value);
            if (i < szie - 1){
                sb.append("&");
            }
        }
        return sb.toString();
    }
    public static Object toJsonPayload(List<NameValuePair> pairs){
        return toJsonPayload(pairs, null, null);
    }
    /**
     * Leaves out pairs with an empty name or an empty value string, which includes null values.
     * Values go in as strings, and a repeated name keeps its last value because put replaces
     * earlier ones. The result is a JsonPayload configured with key and value; the one-argument
     * overload passes both as null.
     */
    public static Object toJsonPayload(List<NameValuePair> pairs, String key, String value) {
        if (!(pairs != null && !pairs.isEmpty())) {
            return null;
        }
        JSONObject result = new JSONObject();
        int szie = pairs.size();
        for (int i = 0; i < szie; i++) {
            NameValuePair pair = pairs.get(i);
            String key1 = pair.getName();
            String value1 = pair.getValueString();
            if (StringUtils.isEmpty(key1) || StringUtils.isEmpty(value1)) {
                continue;
            }
            try {
                result.put(key1, value1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonPayload payload = new JsonPayload(result);
        payload.configure(key, value);
        return payload;
    }
}
