package com.evdavex.stable.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.device4.DeviceAppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's runs since the last startup report the server took: when each began, which version
 * ran and how long it was in front (ms). The startup report sends them (getRunningInfo); an
 * answered report clears them (setState(0)).
 */
public class SessionManager {
    private static SessionManager instance;
    private final SharedPreferences prefs;
    private final DeviceAppInfo appInfo;
    private long resumedAt;

    private SessionManager(Context context, DeviceAppInfo appInfo) {
        this.prefs = context.getSharedPreferences("evdavex_sessions", Context.MODE_PRIVATE);
        this.appInfo = appInfo;
    }

    public static synchronized SessionManager getInstance(Context context, DeviceAppInfo appInfo) {
        if (instance == null) {
            instance = new SessionManager(context, appInfo);
        }
        return instance;
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Opens the record of this run.
     */
    public synchronized void reportStartup() {
        JSONArray sessions = load();
        JSONObject session = new JSONObject();
        try {
            session.put("startTime", System.currentTimeMillis());
            session.put("appVersion", appInfo.getAppVersion());
            session.put("duration", 0);
        } catch (JSONException ignored) {
        }
        sessions.put(session);
        save(sessions);
    }

    public synchronized void dispatchAppResume() {
        resumedAt = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last resume to the current run.
     */
    public synchronized void dispatchAppPause() {
        if (resumedAt == 0) {
            return;
        }
        long spent = System.currentTimeMillis() - resumedAt;
        resumedAt = 0;
        JSONArray sessions = load();
        JSONObject current = sessions.optJSONObject(sessions.length() - 1);
        if (current != null) {
            try {
                current.put("duration", current.optLong("duration") + spent);
            } catch (JSONException ignored) {
            }
            save(sessions);
        }
    }

    public synchronized void dispatchAppFinish() {
        dispatchAppPause();
    }

    public synchronized String getRunningInfo() {
        return load().toString();
    }

    /**
     * 0: the server has the runs so far; only the current one is kept.
     */
    public synchronized void setState(int state) {
        if (state != 0) {
            return;
        }
        JSONArray sessions = load();
        JSONArray kept = new JSONArray();
        if (sessions.length() > 0) {
            kept.put(sessions.opt(sessions.length() - 1));
        }
        save(kept);
    }

    private JSONArray load() {
        try {
            return new JSONArray(prefs.getString("sessions", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(JSONArray sessions) {
        prefs.edit().putString("sessions", sessions.toString()).apply();
    }
}
