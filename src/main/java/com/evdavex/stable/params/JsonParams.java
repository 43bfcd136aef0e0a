/*
 * Turns JSON objects into flat lists of name-value pairs. flattenObject and flattenArray call each
 * other to walk nested data, building bracketed names as they go. toPairs does a single-level pass
 * that only expands arrays into repeated keys.
 */
package com.evdavex.stable.params;

import com.evdavex.stable.util.JsonUtils;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParams {

    /**
     * Nested names use bracket notation: prefix "" with {"a":{"b":1}} yields a[b]=1, and a
     * top-level key keeps its bare name. JSONObject.NULL is neither an object nor an array, so it
     * is added as an ordinary value.
     */
    public static List<NameValuePair> flattenObject(String keyPrefix, JSONObject obj) {
        List<NameValuePair> vars = new ArrayList<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            final Object inner = obj.opt(key);
            if (inner instanceof JSONObject) {
                String curKey = key;
                if (!StringUtils.isEmpty(keyPrefix)) {
                    curKey = keyPrefix + "[" + curKey + "]";
                }
                List<NameValuePair> list = flattenObject(curKey, (JSONObject) inner);
                vars.addAll(list);
            } else if (inner instanceof JSONArray) {
                String curKey = key;
                if (!StringUtils.isEmpty(keyPrefix)) {
                    curKey = keyPrefix + "[" + curKey + "]";
                }
                List<NameValuePair> list = flattenArray(curKey, (JSONArray) inner);
                vars.addAll(list);
            } else {
                String curKey = key;
                if (!StringUtils.isEmpty(keyPrefix)) {
                    curKey = keyPrefix + "[" + curKey + "]";
                }
                vars.add(new NameValuePair(curKey, inner));
            }
        }
        return vars;
    }
    public static JsonWrapper2 wrapJson(JSONObject obj){
        return JsonUtils.toMap(obj);
    }

    /**
     * 将JSONObject转为参数集合List<NameValuePair>，数组中的每个元素以同一个键加入
     */
    public static List<NameValuePair> toPairs(JSONObject obj) {
        if (obj == null || obj.length() == 0) {
            return null;
        }
        List<NameValuePair> vars = new ArrayList<>(obj.length());
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object val = obj.opt(key);
            // opt returns null only for a missing key, so JSONObject.NULL values still get
            // through.
            if (val == null) {
                continue;
            }
            if (val instanceof JSONArray) {
                JSONArray array = (JSONArray) val;
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    Object item = array.opt(i);
                    if (item != null) {
                        vars.add(new NameValuePair(key, item));
                    }
                }
            } else {
                vars.add(new NameValuePair(key, val));
            }
        }
        return vars;
    }

    /**
     * Objects and arrays inside the array get their index in the name, while scalars share name[].
     * Prefix "a" with [1,{"c":2}] yields a[]=1 and a[1][c]=2; with an empty prefix, scalars keep
     * the empty name.
     */
    public static List<NameValuePair> flattenArray(String keyPrefix, JSONArray array) {
        List<NameValuePair> vars = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            Object obj = array.opt(i);
            if (obj instanceof JSONObject) {
                List<NameValuePair> list = flattenObject(keyPrefix + "[" + i + "]", (JSONObject) obj);
                vars.addAll(list);
            } else if (obj instanceof JSONArray) {
                List<NameValuePair> list = flattenArray(keyPrefix + "[" + i + "]", (JSONArray) obj);
                vars.addAll(list);
            } else {
                String curKey = keyPrefix;
                if (!StringUtils.isEmpty(keyPrefix)) {
                    curKey += "[]";
                }
                vars.add(new NameValuePair(curKey, obj));
            }
        }
        return vars;
    }
}
