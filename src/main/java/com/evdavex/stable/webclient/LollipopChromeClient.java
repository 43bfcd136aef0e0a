/*
 * Extends BaseChromeClient with web permission requests and the Uri[] file chooser for API 21 and
 * later. Requested web resources are mapped to camera and microphone permissions, and a decision
 * is stored in SharedPreferences under the permission list plus host, so a retained grant skips
 * the prompt next time. When permissions are missing, onShowFileChooser wraps the chooser in a
 * FileChooserPermissionRequest and passes it through onPermissionRequest, so granting opens the
 * chooser and denying answers the page with null.
 */
package com.evdavex.stable.webclient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavex.stable.cache.PrefsUtil;
import com.evdavex.stable.util.StringList;
import com.evdavex.stable.webview.ModernFileChooserHandler;

public class LollipopChromeClient extends BaseChromeClient {

    /**
     * isPermissionRetained and setPermissionRetained both use this name, so retained decisions
     * share one preferences file.
     */
    static final String profilePrefsName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
            "WebViewProfilePrefsDefault" : "WebViewChromiumPrefs";

    LollipopChromeClient(Context context) {
        super(context);
    }

    private static String[] getRequestedResources(FileChooserParams params) {
        boolean capture = params.isCaptureEnabled();
        boolean isMultiple = params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;

        StringList resources = new StringList(2);
        if (isMultiple) {
            resources.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
            resources.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
            return resources.toArray();
        }

        String[] types = params.getAcceptTypes();
        // Only the first accept type is looked at; with none, type is "" and a capture asks for
        // video.
        String type = "";
        if (types != null && types.length > 0) {
            type = types[0];
        }

        if (capture) {
            if (type.startsWith("audio")) {
                resources.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
            } else {
                resources.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
            }
        } else {
            resources.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
            resources.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        }
        return resources.toArray();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        String[] resources = request.getResources();
        Uri origin = request.getOrigin();

        // Without resources, the base WebChromeClient behaviour applies.
        if (resources == null) {
            super.onPermissionRequest(request);
            return;
        }

        StringList permissions = toAndroidPermissions(resources);
        // Resources with no Android permission mapping, meaning anything but audio or video
        // capture, are granted without a prompt.
        if (permissions.getSize() == 0) {
            request.grant(resources);
            return;
        }

        String host = origin.getHost();
        // The key is the permission list's string form followed by the host, so the same
        // permissions from different hosts are remembered separately.
        final String permissionKey = permissions.toString() + host;
        if (isPermissionRetained(context, permissionKey)) {
            request.grant(resources);
            return;
        }

        PermissionOutcome outcome = new PermissionOutcome() {
            @Override
            public void onResult(Uri origin, boolean granted, boolean retained) {
                // A grant stores the retained flag; a denial always stores false so the next
                // request prompts again.
                if (granted) {
                    request.grant(resources);
                    setPermissionRetained(context, permissionKey, retained);
                } else {
                    request.deny();
                    setPermissionRetained(context, permissionKey, false);
                }
            }
        };
        showPermissionPrompt(origin, permissions.toArray(), outcome);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        dismissPermissionPrompt();
    }

    @Override
    public boolean onShowFileChooser(
            WebView view, ValueCallback<Uri[]> reply, FileChooserParams params
    ) {
        if (pageManager.interceptFileChooser(reply, params)) {
            return true;
        }

        // A second chooser while one is open is answered with null.
        if (fileChooser != null) {
            reply.onReceiveValue(null);
            return false;
        }
        // The handler is stored before the permission check, so it stays the one active chooser
        // while the prompt is open.
        fileChooser = new ModernFileChooserHandler(context, this);

        String[] resources = getRequestedResources(params);
        StringList permissions = toAndroidPermissions(resources);

        if (permissions.getSize() > 0) {
            if (!hasPermissions(permissions.toArray())) {
                Uri origin = Uri.parse(view.getOriginalUrl());
                PermissionRequest request = new FileChooserPermissionRequest(
                        origin, reply, params, (ModernFileChooserHandler) fileChooser
                );
                onPermissionRequest(request);
                return true;
            }
        }
        ((ModernFileChooserHandler) fileChooser).openChooser(reply, params);
        // Returning true tells the WebView that reply will be called later.
        return true;
    }

    public static boolean isPermissionRetained(Context ctx, String permission) {
        SharedPreferences prefs = PrefsUtil.getPrefs(ctx, profilePrefsName);
        return prefs.getBoolean(permission, false);
    }

    public static void setPermissionRetained(Context ctx, String permission, boolean retained) {
        SharedPreferences prefs = PrefsUtil.getPrefs(ctx, profilePrefsName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(permission, retained);
        editor.apply();
    }

    public static String retainKey(String key) {
        // E.g. "camera" becomes "camera_perm_retain".
        return key + "_perm_retain";
    }

    private static StringList toAndroidPermissions(final String[] resources) {
        // Resources other than audio and video capture are dropped, so the result can be shorter
        // than the input or empty.
        StringList permissions = new StringList(resources.length);
        for (int i = 0; i < resources.length; i++) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resources[i])) {
                permissions.add("android.permission.RECORD_AUDIO");
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resources[i])) {
                permissions.add("android.permission.CAMERA");
            }
        }

        return permissions;
    }

    /**
     * Created by onShowFileChooser instead of the WebView: grant opens the chooser, while deny
     * answers the page with null and clears the active chooser through onActivityResult.
     */
    private class FileChooserPermissionRequest extends PermissionRequest {
        private final Uri origin;
        private final ValueCallback<Uri[]> callback;
        private final FileChooserParams params;
        private final ModernFileChooserHandler chooser;

        private FileChooserPermissionRequest(
                Uri origin, ValueCallback<Uri[]> callback,
                FileChooserParams params, ModernFileChooserHandler chooser
        ) {
            this.origin = origin;
            this.callback = callback;
            this.params = params;
            this.chooser = chooser;
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public void grant(String[] resources) {
            // The granted resources are ignored; any grant opens the chooser.
            chooser.openChooser(callback, params);
        }

        @Override
        public void deny() {
            callback.onReceiveValue(null);
            // A cancelled result under the file chooser request code clears fileChooser so a later
            // chooser can open.
            LollipopChromeClient.this.onActivityResult(
                    20107, Activity.RESULT_CANCELED, null
            );
        }

        @Override
        public String[] getResources() {
            // Recomputed from params, so it matches the resources used to build the retain key.
            return getRequestedResources(params);
        }
    }
}
