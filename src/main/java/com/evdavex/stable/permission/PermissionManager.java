/*
 * Central entry point for checking and requesting runtime permissions. A lazily created singleton
 * holds one pending PermissionCallback, the registered listeners and the store of earlier
 * refusals. A request first checks with hasPermissions; if everything is held, it feeds a
 * synthetic all-granted result through onRequestPermissionsResult, and otherwise it hands off to a
 * dispatcher. onRequestPermissionsResult reports to listeners and either delivers to the callback
 * or, when a permission was refused before, routes through the app settings screen and finishes in
 * onActivityResult, which rechecks every permission and clears the callback.
 */
package com.evdavex.stable.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evdavex.stable.compat.PermissionCompat;
import com.evdavex.stable.device.AppInfo3;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static PermissionManager instance;
    /**
     * Requested permissions from the package info, read on first need and shared by all later
     * manifest checks, whatever context those checks pass.
     */
    static String[] declaredPermissions;
    /**
     * The single pending request: a new request replaces it and it is cleared after delivery, so
     * only one callback-based request can be in flight.
     */
    private PermissionCallback callback;
    private List<PermissionListener> listeners;
    private PermissionDeniedStore store;

    private PermissionManager() {
        this.store = PermissionDeniedStore.getInstance();
        this.listeners = new ArrayList<>();
    }

    public static PermissionManager getInstance() {
        synchronized (PermissionManager.class) {
            if (instance == null) {
                instance = new PermissionManager();
            }
        }
        return instance;
    }

    public static RationaleDialog buildRationale(Context context, String rationale) {
        return PermissionUtils.createRationale(context, rationale, PermissionMessages.getPermsText());
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return hasPermissions(context, "android.permission.READ_PHONE_STATE");
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return hasPermissions(context, "android.permission.RECORD_AUDIO");
    }

    public static boolean hasStoragePermissions(Context context) {
        return hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    public static boolean hasFineLocationPermission(Context context) {
        return hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION");
    }

    public static boolean isStoragePermission(String permission) {
        return PermissionGroup.STORAGE.containsPermission(permission);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void addListener(PermissionListener listener) {
        if (this.listeners.contains(listener)) {
            return;
        }
        this.listeners.add(listener);
    }

    public static List<String> getGroupPermissions(String group) {
        PermissionGroup permissionGroup = PermissionGroup.findByKeyOrPermission(group);
        if (permissionGroup != null) {
            return permissionGroup.getPermissions();
        }
        return null;
    }

    public static String buildMessage(List<String> permissions) {
        return buildMessage(PermissionUtils.toArray(permissions));
    }

    public static String buildMessage(String... permissions) {
        return PermissionMessages.getPermissionMessage(permissions);
    }

    /**
     * The callback is stored before the check because the all-granted path delivers through
     * onRequestPermissionsResult, which reads it.
     */
    public static void requestPermissions(PermissionRequestBuilder builder, PermissionCallback callback) {
        getInstance().setCallback(callback);
        String[] permissions = builder.getPermissions();
        int requestCode = builder.getRequestCode();
        if (hasPermissions(callback.getActivity(), permissions)) {
            notifyAllGranted(callback, requestCode, permissions);
        } else {
            PermissionDispatcher.of(callback.getActivity()).dispatch(requestCode, permissions, builder);
        }
    }

    public static void requestPermissionsWithRationale(Activity activity, String rationale, int requestCode, List<String> permissions) {
        if (permissions == null || permissions.size() < 1) {
            throw new IllegalArgumentException("Can't check permissions for none perms");
        }
        dispatchRequest(new PermissionRequest2.Builder(activity, requestCode, PermissionUtils.toArray(permissions)).setRationale(rationale).setShowRationale(true).build());
    }

    /**
     * When everything is held, the activity is passed as the extra object, so
     * onRequestPermissionsResult notifies it only if it implements PermissionListener.
     */
    public static void dispatchRequest(PermissionRequest2 request) {
        if (hasPermissions(request.getRequestBuilder().getActivity(), request.getPermissions())) {
            notifyAllGranted(request.getRequestBuilder().getActivity(), request.getRequestCode(), request.getPermissions());
        } else {
            request.getRequestBuilder().dispatch(request.getRationale(), request.getSettingsMessage(), request.getListener(), request.getRequestCode(), request.shouldShowRationale(), request.getPermissions());
        }
    }

    /**
     * With a pending callback the method consumes the result and returns true; without one it
     * notifies any PermissionListener among objects and returns false.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... objects) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // Permissions whose group needs a newer API level are written back into grantResults
            // as granted and appear in neither list.
            if (Build.VERSION.SDK_INT < PermissionGroup.getMinSdkFor(permission)) {
                grantResults[i] = 0;
            } else if (grantResults[i] == 0) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        getInstance().notifyListeners(requestCode, granted, denied);
        PermissionCallback current = getInstance().callback;
        if (current != null) {
            PermissionResult results = PermissionUtils.createResult(requestCode, permissions, grantResults, current.getRequestConstants());
            Activity activity = current.getActivity();
            // Permissions from the result that are still missing according to the current grant
            // state, not grantResults.
            List<String> notGranted = getNotGrantedPermissions(activity, results.getPermissions());
            // A repeated refusal routes to settings. The first time a permission is refused it is
            // only recorded below; when a later result still lacks it, hasDenied is true, so the
            // result is flagged and kept on the callback. If the callback asks for settings, the
            // screen opens with request code 30102 and delivery waits for onActivityResult.
            if (getInstance().store.hasDenied(notGranted)) {
                results.setRequireSettings(true);
                current.setHtml5Results(results);
                if (current.needPermissionSetting()) {
                    SettingsLauncher.openSettings(activity, 30102);
                    return true;
                }
            }
            // Otherwise the result is final: refusals are recorded for next time, the callback
            // gets the result and the pending slot is emptied.
            PermissionDispatcher.clear();
            getInstance().store.markDenied(notGranted);
            current.onPermission(requestCode, results);
            getInstance().setCallback(null);
            return true;
        }
        // Without a callback, only objects implementing PermissionListener are notified; other
        // objects are ignored.
        PermissionDispatcher.clear();
        for (Object object : objects) {
            if (object instanceof PermissionListener) {
                if (!granted.isEmpty()) {
                    ((PermissionListener) object).onGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionListener) object).onDenied(requestCode, denied);
                }
            }
        }
        return false;
    }

    /**
     * Finishes a request sent to settings. It needs the result stored on the callback by
     * onRequestPermissionsResult and rechecks every entry, since the user may have changed any of
     * them; granted ones are removed from the refusal store. requireSettings is cleared only when
     * all are granted, and delivery uses the stored request code.
     */
    public static void onActivityResult(int requestCode, Intent data) {
        PermissionDispatcher.clear();
        PermissionCallback current = getInstance().callback;
        if (current != null) {
            PermissionResult results = current.getHtml5Results();
            Activity activity = current.getActivity();
            boolean allGranted = true;
            for (PermissionResult.ResultEntry entry : results.getEntries()) {
                entry.granted = hasPermissions(activity, entry.permission);
                if (!entry.granted) {
                    allGranted = false;
                } else {
                    getInstance().store.clearDenied(entry.permission);
                }
            }
            if (allGranted) {
                results.setRequireSettings(false);
            }
            current.onPermission(results.requestCode, results);
            getInstance().setCallback(null);
        }
    }

    public static List<String> getNotGrantedPermissions(Activity activity, List<String> permissions) {
        return PermissionDispatcher.of(activity).findNotGranted(permissions);
    }

    /**
     * Builds an all-zero array, zero meaning granted, so a fully held request takes the same
     * delivery path as a real system result.
     */
    private static void notifyAllGranted(Object obj, int requestCode, String[] permissions) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = 0;
        }
        onRequestPermissionsResult(requestCode, permissions, results, obj);
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermissions(context, "android.permission.CAMERA");
    }

    /**
     * True only when both the app's target and the device are at API 33 or later and the
     * permission is in the STORAGE group; the checks then skip such permissions and report them as
     * granted.
     */
    public static boolean isMediaPermission(int targetSDK, String permission) {
        return targetSDK >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && PermissionGroup.STORAGE.containsPermission(permission);
    }

    private void notifyListeners(int requestCode, List<String> granted, List<String> denied) {
        for (PermissionListener listener : this.listeners) {
            if (!granted.isEmpty()) {
                listener.onGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                listener.onDenied(requestCode, denied);
            }
        }
    }

    /**
     * Returns true without checking when the app targets or runs below API 23 (M), where runtime
     * permission checks do not apply. Otherwise every permission must pass, and the first failure
     * returns false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        if (permissions == null || permissions.length < 1) {
            throw new IllegalArgumentException("Can't check permissions for none perms");
        }
        int targetSDK = context.getApplicationInfo().targetSdkVersion;
        if (targetSDK >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // An enabled notification op needs no further check
                if (!permission.equals("OP_POST_NOTIFICATION") || !NotificationPermissions.isNotificationEnabled(context)) {
                    // A permission missing from the manifest counts as not held, since it can
                    // never be granted.
                    if (!isDeclaredInManifest(context, permission)) {
                        return false;
                    }
                    if (isMediaPermission(targetSDK, permission)) {
                        continue;
                    }
                    if (PermissionCompat.checkSelfPermission(context, permission) != 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Unlike hasPermissions, takes group keys or permission strings, expands them through
     * PermissionGroup and reports a result for each permission with request code 0, instead of
     * stopping at the first failure. Undeclared permissions, and those below API 23 or below the
     * group's minSdk, are reported as granted (0); the notification op gives 0 or -1.
     */
    public static PermissionResult checkPermissions(Context context, List<String> permissions) {
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        } else if (permissions == null || permissions.size() < 1) {
            throw new IllegalArgumentException("Can't check permissions for none perms");
        } else {
            int targetSDK = context.getApplicationInfo().targetSdkVersion;
            String[] perms = PermissionGroup.getPermissionsFor(permissions);
            int[] results = new int[perms.length];
            for (int i = 0; i < perms.length; i++) {
                String permission = perms[i];
                if (!isDeclaredInManifest(context, permission)) {
                    results[i] = 0;
                } else {
                    int groupMin = PermissionGroup.getMinSdkFor(permission);
                    if (targetSDK < Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || Build.VERSION.SDK_INT < groupMin) {
                        results[i] = 0;
                    } else if (permission.equals("OP_POST_NOTIFICATION")) {
                        results[i] = NotificationPermissions.isNotificationEnabled(context) ? 0 : -1;
                    } else if (isMediaPermission(targetSDK, permission)) {
                        results[i] = 0;
                    } else {
                        results[i] = PermissionCompat.checkSelfPermission(context, permission);
                    }
                }
            }
            return PermissionUtils.createResult(0, perms, results, permissions);
        }
    }

    /**
     * The notification op is never in the manifest, so it is always treated as declared. Other
     * permissions are matched exactly against the cached list; a null list yields false.
     */
    private static boolean isDeclaredInManifest(Context context, String permission) {
        if ("OP_POST_NOTIFICATION".equals(permission)) {
            return true;
        }
        if (declaredPermissions == null) {
            declaredPermissions = AppInfo3.from(context).getPackageHelper().getPackageInfo().requestedPermissions;
        }
        String[] declared = declaredPermissions;
        if (declared == null) {
            return false;
        }
        for (String item : declared) {
            if (item.equals(permission)) {
                return true;
            }
        }
        return false;
    }
}
