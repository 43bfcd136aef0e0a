/*
 * Persists which permissions were refused before, in a private SharedPreferences file named
 * permissions_denied, keyed by permission name. One lazily created instance opens the file on
 * first use and keeps a single Editor for all writes, which apply asynchronously.
 */
package com.evdavex.stable.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.context.AppContext;

import java.util.List;

final class PermissionDeniedStore {
    private SharedPreferences.Editor editor;
    private static PermissionDeniedStore instance;
    private SharedPreferences preferences;

    private PermissionDeniedStore() {
    }

    public static PermissionDeniedStore getInstance() {
        if (instance == null) {
            instance = new PermissionDeniedStore();
        }
        return instance;
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            openPreferences();
        }
        return editor;
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            openPreferences();
        }
        return preferences;
    }

    private void openPreferences() {
        Context context = AppContext.getAppContext();
        preferences = context.getSharedPreferences("permissions_denied", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Only the presence of a key counts, not its stored value; an empty list returns false.
     */
    public boolean hasDenied(List<String> permissions) {
        SharedPreferences prefs = getPreferences();
        for (String permission : permissions) {
            if (prefs.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removing the key makes hasDenied false for that permission again.
     */
    public void clearDenied(String permission) {
        getEditor().remove(permission);
        commit();
    }

    /**
     * Each name is stored with the value true; existing keys are overwritten, so duplicates are
     * harmless.
     */
    public void markDenied(List<String> permissions) {
        SharedPreferences.Editor prefsEditor = getEditor();
        for (String item : permissions) {
            prefsEditor.putBoolean(item, true);
        }
        commit();
    }

    private void commit() {
        getEditor().apply();
    }
}
