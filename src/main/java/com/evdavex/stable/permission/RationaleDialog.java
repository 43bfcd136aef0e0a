package com.evdavex.stable.permission;

import android.app.Activity;

import com.evdavex.stable.animation2.DialogHelper;

/**
 * Why a permission is asked for: a short label naming the permission and the explaining text,
 * shown in a confirm dialog before the system request.
 */
public class RationaleDialog {
    public final String label;
    public final String message;

    RationaleDialog(String label, String message) {
        this.label = label;
        this.message = message;
    }

    /**
     * The callback gets -1 when the user agrees and -2 when he declines.
     */
    void show(Activity activity, DialogHelper.ResultCallback callback) {
        DialogHelper.DialogOptions options = DialogHelper.newOptions(label, message)
                .setPositiveText(PermissionMessages.getAllowText())
                .setNegativeText(PermissionMessages.getCancelText());
        DialogHelper.alertOrConfirm(activity, options, callback);
    }
}
