/*
 * Named key-value stores backed by private SharedPreferences files, with one cached instance per
 * resolved name. forName normalizes the name and appends ".localstorage", and that string is both
 * the cache key and the preferences file name. getFile then finds the same file's XML under the
 * app data directory's shared_prefs folder to report its size. All writes go through one editor,
 * created lazily and reused, and importPreferences copies another preferences object in and then
 * clears it.
 */
package com.evdavex.stable.images;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalStorage {
    /**
     * Cache keyed by the final name, suffix included, so each file is opened only once per
     * process.
     */
    private static Hashtable<String, LocalStorage> instances = new Hashtable<String, LocalStorage>();
    private File storageFile;
    private String name;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private LocalStorage(SharedPreferences preferences, String name) {
        this.preferences = preferences;
        this.name = name;
    }

    public static LocalStorage forName(Context context, String name) {
        // Names with a URI scheme, or with a separator after the first character, are resolved
        // through IoUtils; a separator only at index 0 keeps the name as given, and null becomes
        // "file", so forName(ctx, null) opens "file.localstorage".
        if (PathUtils.hasUriScheme(name)) {
            name = IoUtils.resolveName(name);
        } else if (name != null) {
            if (name.indexOf(File.separatorChar) > 0) {
                name = IoUtils.resolveName(name);
            }
        } else {
            name = "file";
        }
        name = name + ".localstorage";
        LocalStorage storage = instances.get(name);
        if (storage == null) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            storage = new LocalStorage(preferences, name);
            instances.put(name, storage);
        }
        return storage;
    }

    private File getPrefsDir() {
        File dir = getDataDir();
        return new File(dir, "shared_prefs");
    }

    public final String getString(String key, String dv) {
        if (key == null) {
            // A null key returns null, not the default.
            return null;
        }
        return preferences.getString(key, dv);
    }

    public final boolean remove(String key) {
        if (key != null) {
            SharedPreferences.Editor editor = getEditor();
            editor.remove(key);
            // apply writes asynchronously, so true only means the key was not null, not that the
            // write reached disk.
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * The same editor is reused, so apply or commit on it also commits any edits still pending
     * from other calls.
     */
    public final SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public final List<String> getAllKeys() {
        // A copy of the keys, so the caller may change the list without touching the preferences.
        return new ArrayList<String>(preferences.getAll().keySet());
    }

    public final double getFileSizeKb() {
        File file = getFile(name);
        if (file.exists()) {
            // Bytes are turned into kilobytes before rounding: 3072 bytes gives 3.0. A file that
            // has not been written yet gives 0.
            return StringUtils.roundKb((float) file.length() / 1024f);
        }
        return 0;
    }

    private File getDataDir() {
        Context context = WebviewManager.requireInstance().getAppContext();
        int currentVersion = Build.VERSION.SDK_INT;
        // Context.getDataDir exists only from API 24; older releases read dataDir from
        // ApplicationInfo.
        return currentVersion < 24 ? new File(context.getApplicationInfo().dataDir) : context.getDataDir();
    }

    public File getFile(String key) {
        // The first call fixes the cached file, so later calls return the same File whatever key
        // they pass.
        if (storageFile == null) {
            File file = getPrefsDir();
            storageFile = new File(file, key + ".xml");
        }
        return storageFile;
    }

    public final boolean putString(String key, String value) {
        if (key != null) {
            SharedPreferences.Editor edit = getEditor();
            edit.putString(key, value);
            edit.apply();
            return true;
        }
        return false;
    }

    public final String getString(String key) {
        return getString(key, "");
    }

    public final boolean clear() {
        // commit runs synchronously and returns whether the clear was written.
        return getEditor().clear().commit();
    }

    public final void importPreferences(SharedPreferences preferences) {
        try {
            Map<String, ?> all = preferences.getAll();
            // An empty source writes nothing and is not cleared.
            if (all.isEmpty()) {
                return;
            }
            Set<String> keySet = all.keySet();
            SharedPreferences.Editor editor = getEditor();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object objectValue = all.get(key);
                // Null values are skipped, and values of any type not listed below are not copied.
                if (objectValue == null) {
                    continue;
                }
                if (objectValue instanceof String) {
                    editor.putString(key, (String) objectValue);
                } else if (objectValue instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) objectValue);
                } else if (objectValue instanceof Float) {
                    editor.putFloat(key, (Float) objectValue);
                } else if (objectValue instanceof Integer) {
                    editor.putInt(key, (Integer) objectValue);
                } else if (objectValue instanceof Long) {
                    editor.putLong(key, (Long) objectValue);
                } else if (objectValue instanceof Set) {
                    editor.putStringSet(key, (Set<String>) objectValue);
                }
            }
            // This store is committed before the source is cleared.
            editor.commit();
            preferences.edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
