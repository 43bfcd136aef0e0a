/*
 * Base for the receiver of one permission request. Subclasses supply the activity, say whether a
 * repeated refusal should open system settings, and receive the final result. This class keeps the
 * requested names and the last result, which is held while the settings screen is open.
 */
package com.evdavex.stable.permission;

import android.app.Activity;

import java.util.List;

public abstract class PermissionCallback {
    private PermissionResult mLastResults;
    private final List<String> mRequestConstants;

    public abstract Activity getActivity();

    public abstract boolean needPermissionSetting();

    public abstract void onPermission(int requestCode, PermissionResult permissionResult);

    public PermissionCallback(List<String> requestConstants) {
        this.mRequestConstants = requestConstants;
    }

    /**
     * For a request known by its code only, without requested names.
     */
    public PermissionCallback(int requestCode) {
        this((List<String>) null);
    }

    public PermissionResult getHtml5Results() {
        return this.mLastResults;
    }

    public List<String> getRequestConstants() {
        return this.mRequestConstants;
    }

    public void setHtml5Results(PermissionResult results) {
        this.mLastResults = results;
    }
}
