package com.evdavex.stable.update;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The launch ad: whether it shows, for how long (s), what it passes on, its image URL (one, or a
 * JSON object of URLs by density: ldpi, mdpi, hdpi, xhdpi, xxhdpi, xxxhdpi) and the saved image.
 */
public class LauncherConfig {
    private static final String[] DENSITIES = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};
    private static final int[] DPIS = {120, 160, 240, 320, 480, 640};

    public boolean enabled;
    public Object extra;
    public int interval;
    public String img;
    public String localImg;

    public LauncherConfig(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The config saved by toJson; null for nothing or broken text.
     */
    public static LauncherConfig parse(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            LauncherConfig config = new LauncherConfig(o.optBoolean("enabled"));
            config.extra = o.opt("extra");
            config.interval = o.optInt("interval");
            config.img = o.optString("img", null);
            config.localImg = o.optString("localImg", null);
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("enabled", enabled);
            o.put("extra", extra);
            o.put("interval", interval);
            o.put("img", img);
            o.put("localImg", localImg);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    public boolean isSameAs(LauncherConfig other) {
        return other != null && enabled == other.enabled && interval == other.interval
                && same(img, other.img) && same(extra == null ? null : extra.toString(),
                other.extra == null ? null : other.extra.toString());
    }

    /**
     * The image must be fetched again: another URL, or the saved file is gone.
     */
    public boolean isImgChanged(String newImg) {
        return !same(img, newImg) || localImg == null || !new File(localImg).exists();
    }

    /**
     * The image URL for a screen density: the nearest density at or above it, else the largest.
     */
    public String getImageForDensity(int densityDpi) {
        if (img == null || img.length() == 0) {
            return null;
        }
        if (!img.startsWith("{")) {
            return img;
        }
        try {
            JSONObject urls = new JSONObject(img);
            String best = null;
            for (int i = 0; i < DENSITIES.length; i++) {
                String url = urls.optString(DENSITIES[i], null);
                if (url != null && url.length() > 0) {
                    best = url;
                    if (DPIS[i] >= densityDpi) {
                        break;
                    }
                }
            }
            return best;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setLocalImg(String path) {
        localImg = path;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
