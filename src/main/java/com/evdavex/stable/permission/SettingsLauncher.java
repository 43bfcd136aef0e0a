package com.evdavex.stable.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's details page in the system settings, where its permissions are switched.
 */
public final class SettingsLauncher {

    public static Intent createPermissionIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public static void openSettings(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(createPermissionIntent(activity), requestCode);
    }
}
