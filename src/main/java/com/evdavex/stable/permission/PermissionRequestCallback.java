package com.evdavex.stable.permission;

/**
 * A PermissionCallback for a request built by code, known by its request code only.
 */
public abstract class PermissionRequestCallback extends PermissionCallback {

    public PermissionRequestCallback(int requestCode) {
        super(requestCode);
    }
}
