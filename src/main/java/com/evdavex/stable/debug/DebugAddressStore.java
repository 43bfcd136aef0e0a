/*
 * Stores the WiFi debugging TCP and HTTP addresses and per-type timestamps in the
 * SharedPreferences returned by PrefsUtil, behind one lazily created shared instance. Each setter
 * writes one key and commits synchronously. Address getters return null and timestamp getters
 * return 0 when nothing was stored.
 */
package com.evdavex.stable.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.cache.PrefsUtil;

/**
 * WiFi调试连接存储
 */
public class DebugAddressStore {
    private static DebugAddressStore instance;
    private SharedPreferences prefs;

    private DebugAddressStore(Context ctx) {
        prefs = PrefsUtil.getPrefs(ctx);
    }

    /**
     * Not synchronized. The first caller's Context is the one used; later ctx arguments are
     * ignored once the instance exists.
     */
    public static DebugAddressStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new DebugAddressStore(ctx);
        }
        return instance;
    }

    public void saveTcpAddress(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("debug_tcp_address", address);
        editor.commit();
    }

    public void saveHttpAddress(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("debug_http_address", address);
        editor.commit();
    }

    public String getHttpAddress() {
        return prefs.getString("debug_http_address", null);
    }

    public String getTcpAddress() {
        return prefs.getString("debug_tcp_address", null);
    }

    public void setLastTime(String type, long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_time_" + type, time);
        editor.commit();
    }

    /**
     * Reads the same "last_time_" + type key that setLastTime writes, so a type never written
     * reads as 0.
     */
    public long getLastTime(String type) {
        return prefs.getLong("last_time_" + type, 0L);
    }
}
