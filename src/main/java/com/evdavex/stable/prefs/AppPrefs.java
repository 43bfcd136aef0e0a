/*
 * Reads and writes app settings in one named SharedPreferences file through a lazily created
 * singleton. The file and a single shared editor are opened on the first access made after
 * WebviewManager.peekInstance returns an instance. Before that, every getter returns its default
 * and every put is dropped. Each put applies its edit at once. Per-id keys are a fixed prefix plus
 * the id, with a null id treated as empty.
 */
package com.evdavex.stable.prefs;

import android.content.SharedPreferences;

import com.evdavex.stable.animation2.CompatHelper;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.util.StringUtils;

public class AppPrefs {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private static AppPrefs instance;


    private AppPrefs() {
    }

    /**
     * The instance is created on the first call, without locking.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    public boolean isLauncherEnabled(){
       return getBoolean("launcher_enabled", false);
    }
    public void setLauncher(boolean enabled, String  appId) {
        // A null appId ignores the whole call, so the enabled flag is not stored either; both keys
        // go out in one apply.
        if (null == appId) return;
        SharedPreferences.Editor pe = getEditor();
        if (null != pe) {
            pe.putString("launcher", appId);
            pe.putBoolean("launcher_enabled", enabled);
            applyEdits();
        }
    }

    public String getLauncher() {
        return getString("launcher", null);
    }


    public int getInt(String key, int def) {
        SharedPreferences prefs = getPrefs();
        if (null != prefs) {
            return prefs.getInt(key, def);
        }
        return def;
    }

    public void putInt(String key, int val) {
        SharedPreferences.Editor pe = getEditor();
        if (null != pe) {
            pe.putInt(key, val);
            applyEdits();
        }
    }

    public String getString(String key, String def) {
        SharedPreferences prefs = getPrefs();
        if (null != prefs) {
            return prefs.getString(key, def);
        }
        return def;
    }

    public void putString(String key, String val) {
        SharedPreferences.Editor pe = getEditor();
        if (null != pe) {
            pe.putString(key, val);
            applyEdits();
        }
    }

    public boolean getBoolean(String key, boolean def) {
        SharedPreferences prefs = getPrefs();
        if (null != prefs) {
            return prefs.getBoolean(key, def);
        }
        return def;
    }

    public void putBoolean(String key, boolean val) {
        SharedPreferences.Editor pe = getEditor();
        if (null != pe) {
            pe.putBoolean(key, val);
            applyEdits();
        }
    }

    private void applyEdits(){
        SharedPreferences.Editor pe = getEditor();
        if(null != pe){
            pe.apply();
        }
    }

    private SharedPreferences.Editor getEditor() {
        // Returns null while no WebviewManager exists; once initPrefs has run, editor and prefs
        // are both set and stay cached.
        if (null != editor) {
            return editor;
        }
        if (null == WebviewManager.peekInstance()) return null;
        initPrefs();
        return editor;
    }

    private SharedPreferences getPrefs() {
        if (null != prefs) {
            return prefs;
        }
        if (null == WebviewManager.peekInstance()) return null;
        initPrefs();
        return prefs;
    }

    private final void initPrefs() {
        WebviewManager instance = WebviewManager.peekInstance();
        // Only reached after a non-null peekInstance check, because the context is taken from that
        // instance.
        prefs = instance.getAppContext().getSharedPreferences("UzAppStorage", CompatHelper.PREFERENCES_MODE);
        editor = prefs.edit();
    }

    public final void setPrivacyAgreed(boolean agreed) {
        putBoolean("privacy_agreed", agreed);
    }

    public final boolean isPrivacyAgreed() {
        return getBoolean("privacy_agreed", false);
    }

    public final void setPrivacyVersion(String version) {
        putString("privacy_version", version);
    }
    /**
     * Defaults to true; no setter here writes this key, so only a putBoolean with the same name
     * changes it.
     */
    public final boolean isPrivacyUpdateEnabled() {
        return getBoolean("privacyUpdateEnabled", true);
    }

    public final String getPrivacyVersion() {
        // Unlike the other string getters, this defaults to an empty string, not null.
        return getString("privacy_version", "");
    }

    public final String getPublishHost() {
        return getString("publish_host", null);
    }

    public final String getIndexSrc(String id) {
        // Example: id "a1" reads key index_src_a1, and a null id reads index_src_. A stored value
        // that StringUtils.isEmpty reports as empty comes back as null.
        String value = getString("index_src_" + (id != null ? id : ""), null);
        return StringUtils.isEmpty(value) ? null : value;
    }

    public final void putIndexSrc(String id, String src) {
        putString("index_src_" + (id != null ? id : ""), src);
    }


    public final String getAppLocale(String id) {
        // Same key scheme and empty-to-null rule as getIndexSrc.
        String locale = getString("app_locale_" + (id != null ? id : ""), null);
        return StringUtils.isEmpty(locale) ? null : locale;
    }


    public final void putAppLocale(String id, String locale) {
        putString("app_locale_" + (id != null ? id : ""), locale);
    }

}
