package com.evdavex.stable.permission;

import android.app.Activity;

/**
 * A request that may explain itself with a rationale before the system asks. Its result goes to
 * the activity when that is a PermissionListener.
 */
public class PermissionRequest2 {
    private final PermissionDispatcher dispatcher;
    private final int requestCode;
    private final String[] permissions;
    private final String rationale;
    private final boolean showRationale;

    private PermissionRequest2(Builder builder) {
        this.dispatcher = PermissionDispatcher.of(builder.activity);
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.rationale = builder.rationale;
        this.showRationale = builder.showRationale;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private String rationale;
        private boolean showRationale;

        public Builder(Activity activity, int requestCode, String[] permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setShowRationale(boolean showRationale) {
            this.showRationale = showRationale;
            return this;
        }

        public PermissionRequest2 build() {
            return new PermissionRequest2(this);
        }
    }

    PermissionDispatcher getRequestBuilder() {
        return dispatcher;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getRationale() {
        return rationale;
    }

    public String getSettingsMessage() {
        return PermissionMessages.getPermissionMessage(permissions);
    }

    public Object getListener() {
        return dispatcher.getActivity();
    }

    public boolean shouldShowRationale() {
        return showRationale;
    }
}
