package com.evdavex.stable.update;

import com.evdavex.stable.update2.UpdateState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answers of the report server. A startup report answer is {"result": {updateMode,
 * stage, ignoreReport, hasIncrement, hasFullPackage, forceUpdate, packageName, versionName,
 * channel, patchHash, patchUrl, launcher: {enabled, extra, interval, img}, incReport,
 * incPackages: [{version, url, silent, extra}]}}.
 */
public class UpdateParser {

    public static JSONObject parseJson(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The update state of the answer; one that is not in increment mode when the answer can't
     * be read.
     */
    public static UpdateState parseUpdateInfo(String json) {
        JSONObject root = parseJson(json);
        JSONObject r = root == null ? null : root.optJSONObject("result");
        if (r == null) {
            UpdateState state = new UpdateState();
            state.stage = root == null ? -1 : root.optInt("status", -1);
            return state;
        }
        UpdateState state = new UpdateState(r.optInt("updateMode"));
        state.stage = r.optInt("stage");
        state.setIgnoreReport(r.optBoolean("ignoreReport"));
        state.hasIncrement = r.optBoolean("hasIncrement");
        state.hasFullPackage = r.optBoolean("hasFullPackage");
        state.forceUpdate = r.optBoolean("forceUpdate");
        state.packageName = r.optString("packageName", null);
        state.versionName = r.optString("versionName", null);
        state.channel = r.optString("channel", null);
        state.patchHash = r.optString("patchHash", null);
        state.patchUrl = r.optString("patchUrl", null);
        JSONObject launcher = r.optJSONObject("launcher");
        if (launcher != null) {
            LauncherConfig config = new LauncherConfig(launcher.optBoolean("enabled"));
            config.extra = launcher.opt("extra");
            config.interval = launcher.optInt("interval");
            config.img = launcher.optString("img", null);
            state.patchConfig = config;
        }
        state.setPatchList(parseWidgets(r));
        state.getPatchList().enabled = r.optBoolean("incReport", true);
        return state;
    }

    /**
     * The patches listed under incPackages, numbered in their order.
     */
    public static List<WidgetPackage> parseWidgets(JSONObject result) {
        List<WidgetPackage> list = new ArrayList<>();
        JSONArray array = result == null ? null : result.optJSONArray("incPackages");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            WidgetPackage pkg = new WidgetPackage();
            pkg.index = list.size();
            pkg.version = o.optInt("version");
            pkg.url = o.optString("url", null);
            pkg.silent = o.optBoolean("silent");
            pkg.extra = o.optString("extra", null);
            list.add(pkg);
        }
        return list;
    }
}
