package com.evdavex.stable.permission;

import android.app.Activity;
import android.os.Build;

import com.evdavex.stable.animation2.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a request to the system through the activity; the answer comes back to the activity's
 * onRequestPermissionsResult, which hands it to PermissionManager. The dispatcher of the request
 * in flight is kept until clear().
 */
final class PermissionDispatcher {
    private static PermissionDispatcher pending;
    private final Activity activity;

    private PermissionDispatcher(Activity activity) {
        this.activity = activity;
    }

    static PermissionDispatcher of(Activity activity) {
        return new PermissionDispatcher(activity);
    }

    static void clear() {
        pending = null;
    }

    Activity getActivity() {
        return activity;
    }

    /**
     * Every permission is asked for, granted ones too, so the answer covers the whole request.
     */
    void dispatch(int requestCode, String[] permissions, PermissionRequestBuilder builder) {
        pending = this;
        if (activity != null && Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * With showRationale the rationale is shown first; declining it answers the request as
     * refused, to the listener given.
     */
    void dispatch(String rationale, String settingsMessage, final Object listener, final int requestCode,
                  boolean showRationale, final String[] permissions) {
        if (!showRationale || rationale == null || activity == null) {
            dispatch(requestCode, permissions, null);
            return;
        }
        RationaleDialog dialog = new RationaleDialog(PermissionMessages.getApplyText(), rationale);
        dialog.show(activity, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(int which, String text) {
                if (which == -1) {
                    dispatch(requestCode, permissions, null);
                } else {
                    int[] results = new int[permissions.length];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = -1;
                    }
                    PermissionManager.onRequestPermissionsResult(requestCode, permissions, results, listener);
                }
            }
        });
    }

    List<String> findNotGranted(List<String> permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionManager.hasPermissions(activity, permission)) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }
}
