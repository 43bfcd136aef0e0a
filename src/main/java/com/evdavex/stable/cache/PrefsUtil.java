/*
 * Opens the app's private SharedPreferences file named "<package>_preferences", the same name
 * Android uses for default preferences; PathManager keeps its last storage root there.
 */
package com.evdavex.stable.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static SharedPreferences getPrefs(Context context) {
        return getPrefs(context, getPrefsName(context));
    }

    public static String getPrefsName(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        sb.append("_preferences");
        return sb.toString();
    }

    public static SharedPreferences getPrefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, getPrefsMode());
    }

    private static int getPrefsMode() {
        return Context.MODE_PRIVATE;
    }
}
