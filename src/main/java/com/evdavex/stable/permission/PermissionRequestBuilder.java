package com.evdavex.stable.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions of one request under its request code.
 */
public class PermissionRequestBuilder {
    private final int requestCode;
    private final List<String> permissions = new ArrayList<>();
    private boolean needSettings;

    public PermissionRequestBuilder(int requestCode) {
        this.requestCode = requestCode;
    }

    public PermissionRequestBuilder addPermission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    /**
     * Whether a repeated refusal should open the settings screen.
     */
    public PermissionRequestBuilder setNeedSettings(boolean needSettings) {
        this.needSettings = needSettings;
        return this;
    }

    public boolean isNeedSettings() {
        return needSettings;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return PermissionUtils.toArray(permissions);
    }
}
