/*
 * Wraps one text message from the debug server as a JSON object with a numeric command code and
 * typed field getters. When parsing fails, json stays null and command stays 0, so each getter
 * falls back to null, 0, false or "{}", and isInvalidCommand reports true.
 */
package com.evdavex.stable.debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteCommand {

    public int command;

    private JSONObject json;

    public RemoteCommand(String raw) {
        super();
        parse(raw);
    }

    public String getAppId() {
        // optString returns "" for a missing key, so callers test emptiness, not null.
        return json != null ? json.optString("appid") : null;
    }

    public List<String> getList() {
        // Only command 3 carries a list. A missing or empty array gives null, and empty items are
        // skipped: ["a", "", "b"] yields [a, b].
        if (command != 3 || json == null) {
            return null;
        }

        JSONArray array = json.optJSONArray("list");
        if (array == null || array.length() == 0) {
            return null;
        }

        int size = array.length();
        List<String> list = new ArrayList<String>(size);
        for (int i = 0; i < size; i++) {
            String item = array.optString(i);
            if (!DebugUtils.isEmpty(item)) {
                list.add(item);
            }
        }
        return list;
    }

    public String getPath() {
        return json != null ? json.optString("path") : null;
    }

    public String getPort() {
        return json != null ? json.optString("port") : null;
    }

    public long getTimestamp() {
        return json != null ? json.optLong("timestamp") : 0;
    }

    public boolean isInvalidCommand() {
        // Accepts codes 1 through 7. Both a failed parse and a missing "command" key leave 0.
        return command < 1 || command > 7;
    }

    public boolean isUpdateAll() {
        return json != null ? json.optBoolean("updateAll") : false;
    }

    @Override
    public String toString() {
        return json != null ? json.toString() : "{}";
    }

    private void parse(String raw) {
        try {
            json = new JSONObject(raw);
            // optInt returns 0 for a missing or non-numeric value, which isInvalidCommand rejects.
            command = json.optInt("command");
        } catch (Exception e) {}
    }

}
