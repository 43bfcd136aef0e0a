/*
 * Parses notification arguments: optional notify and alarm objects, a sound, a light flag and a
 * vibration pattern. The getters read title, content, extra and updateCurrent from the notify
 * object and return an empty string or false when it is absent. The sound is resolved during
 * parsing, so callers receive the final value rather than the raw argument.
 */
package com.evdavex.stable.module;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import com.evdavex.stable.json.ArgList;
import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.util.IoUtils;

public final class NotifyModule extends UZModuleContext {
    public JSONObject notifyInfo;
    public JSONObject alarmInfo;
    public long[] vibratePattern;
    public String sound;
    public boolean light;

    public NotifyModule(String json, ModuleDelegate delegate) {
        super(json, delegate);
        parseNotifyArgs();
    }

    /**
     * "default" passes through unchanged. Any other value is turned into a real path and copied by
     * IoUtils into a file, and the path that call returns becomes the sound.
     */
    private String resolveSoundPath(String sound) {
        if ("default".equals(sound)) {
            return sound;
        }
        String realPath = makeRealPath(sound);
        return IoUtils.cacheAssetToFile(getContext(), realPath);
    }

    public String getContent() {
        return notifyInfo != null ? notifyInfo.optString("content") : "";
    }

    public String getExtra() {
        return notifyInfo != null ? notifyInfo.optString("extra") : "";
    }

    public String getTitle() {
        return notifyInfo != null ? notifyInfo.optString("title") : "";
    }

    public boolean hasAlarm() {
        return alarmInfo != null;
    }

    public boolean hasNotify() {
        return notifyInfo != null;
    }

    protected void parseNotifyArgs() {
        if (empty()) {
            return;
        }
        notifyInfo = optJSONObject("notify");
        alarmInfo = optJSONObject("alarm");
        sound = optString("sound", null);
        light = optBoolean("light");
        ArgList args = optJSONBundle("vibrate");
        // Each list entry is read as a long. For example, [0, 300, 200] gives a three-element
        // pattern.
        final int size = args != null ? args.length() : 0;
        if (size > 0) {
            vibratePattern = new long[size];
            for (int i = 0; i < size; i++) {
                vibratePattern[i] = args.getLong(i);
            }
        } else if (!isNull("vibrate")) {
            // "vibrate" given but not as a list: use a default pattern
            vibratePattern = new long[]{100, 500, 100, 500};
        }

        // A notify object with no sound gets "default", which is not resolved. A given sound is
        // resolved even when only an alarm is present. With no notify and no sound, sound stays
        // null.
        if (notifyInfo != null && sound == null) {
            sound = "default";
        } else if (sound != null) {
            sound = resolveSoundPath(sound);
        }
    }

    public boolean isUpdateCurrent() {
        return notifyInfo != null && notifyInfo.optBoolean("updateCurrent");
    }
}
