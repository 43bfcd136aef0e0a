package com.evdavex.stable.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one request: one entry per permission with its grant state, and whether the
 * user has to be sent to the settings screen because a refusal was repeated.
 */
public class PermissionResult {

    public static class ResultEntry {
        public final String permission;
        public boolean granted;

        ResultEntry(String permission, boolean granted) {
            this.permission = permission;
            this.granted = granted;
        }
    }

    public final int requestCode;
    private final List<ResultEntry> entries = new ArrayList<>();
    private boolean requireSettings;

    PermissionResult(int requestCode) {
        this.requestCode = requestCode;
    }

    void add(String permission, boolean granted) {
        entries.add(new ResultEntry(permission, granted));
    }

    public List<ResultEntry> getEntries() {
        return entries;
    }

    public List<String> getPermissions() {
        List<String> list = new ArrayList<>();
        for (ResultEntry entry : entries) {
            list.add(entry.permission);
        }
        return list;
    }

    public void setRequireSettings(boolean requireSettings) {
        this.requireSettings = requireSettings;
    }

    /**
     * True when every permission of the request was granted; a cancelled request (the system
     * answers with no permissions) is not.
     */
    public boolean isGranted() {
        return !entries.isEmpty() && getDenied().isEmpty();
    }

    /**
     * True when none of the permissions was granted.
     */
    public boolean isDenied() {
        return getGranted().isEmpty();
    }

    /**
     * A refusal that was repeated: the system will not ask again, only the settings screen helps.
     */
    public boolean isNeverAskAgain() {
        return requireSettings;
    }

    public List<String> getGranted() {
        return select(true);
    }

    public List<String> getDenied() {
        return select(false);
    }

    private List<String> select(boolean granted) {
        List<String> list = new ArrayList<>();
        for (ResultEntry entry : entries) {
            if (entry.granted == granted) {
                list.add(entry.permission);
            }
        }
        return list;
    }
}
