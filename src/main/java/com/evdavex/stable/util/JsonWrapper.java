/*
 * Wraps a JSONObject behind put methods that print JSON errors instead of throwing, and serializes
 * it through toString.
 */
package com.evdavex.stable.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonWrapper
{
    private final JSONObject json;

    public JsonWrapper()
    {
        this.json = new JSONObject();
    }

    public JsonWrapper(JSONObject json)
    {
        // A null argument gets a new empty object, so json is never null.
        this.json = (json == null) ? new JSONObject() : json;
    }

    public final void putBoolean(String key, boolean value)
    {
        try
        {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void putOpt(String key, Object value)
    {
        try
        {
            // putOpt does nothing when the key or value is null.
            this.json.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void putDouble(String key, double value)
    {
        try {
            // A non-finite value such as NaN makes put throw; the error is printed and the key is
            // left unset.
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String serialize()
    {
        return this.json.toString();
    }

    public final void putInt(String key, int value)
    {
        try
        {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void putLong(String key, long value)
    {
        try
        {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void put(String key, Object value)
    {
        try
        {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final JSONObject getJson()
    {
        // Returns the wrapped object itself, so changes to it show up in later serialize calls.
        return this.json;
    }

    @Override
    public final String toString()
    {
        return serialize();
    }
}
