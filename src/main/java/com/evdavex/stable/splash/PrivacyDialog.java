/*
 * Shows a full-screen, non-cancelable web page with the privacy terms until the user agrees, and
 * decides whether that page is needed at all. showIfNeeded checks the loaded config and the stored
 * agreement. It then picks the downloaded terms when a privacy version is stored, or the bundled
 * asset otherwise, and keeps the shown dialog in the static instance. Agreement arrives through
 * the web view's back event, which calls dismissCurrent to store the agreement, run startup and
 * dismiss that instance. Dismissal destroys the web view, so every showing needs a new dialog.
 */
package com.evdavex.stable.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.device2.WindowUtils;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.page.PageEventListener;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.widget.WidgetManager;
import com.uzmap.pkg.openapi.SuperWebview;

public class PrivacyDialog extends Dialog implements DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    private SuperWebview webview;
    private static PrivacyDialog instance;

    private PrivacyDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setOnShowListener(this);
        this.setOnDismissListener(this);
        this.setOnCancelListener(this);
        // Not cancelable, so outside touches do not close it; within this code, closing goes
        // through dismissCurrent.
        this.setCancelable(false);
        this.webview = new SuperWebview(context, null);
        this.webview.setAcceptClient(false);
        // The terms page agrees by going back; refusing ends the app.
        this.webview.setEventListener(new PageEventListener() {
            @Override
            public Integer getColor() {
                return null;
            }

            @Override
            public boolean onBack() {
                dismissCurrent();
                return true;
            }
        });
        this.setupWindow();
    }

    /**
     * True when the config turns the prompt off or the user has already agreed. For example,
     * prompt enabled and not yet agreed gives false, which is the only case where showIfNeeded
     * looks for a terms page.
     */
    public static boolean canSkipPrivacy() {
        ConfigInfo config = WebviewManager.requireInstance().getLoadedConfig();
        boolean canShow = AppPrefs.getInstance().isPrivacyAgreed();
        return !config.privacyPromptEnabled || canShow;
    }

    private void setupWindow() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        // Transparent background, no dim and zero decor padding let the web page fill the whole
        // screen, including behind the system bars and the cutout.
        window.setDimAmount(0.0F);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.LEFT | Gravity.TOP | Gravity.RIGHT | Gravity.BOTTOM;
        params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        WindowUtils.setCutoutAlways(params);
        window.setAttributes(params);
    }

    public static void dismissCurrent() {
        // Agreement is stored first, so canSkipPrivacy returns true from now on; it is stored and
        // startup runs even when no dialog is held.
        AppPrefs.getInstance().setPrivacyAgreed(true);
        // the reports wait for the agreement
        WebviewManager.requireInstance().runStartup();
        // A second call finds instance null and only repeats the two steps above.
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    /**
     * The back key is handed to the web page instead of the dialog, so the page decides what going
     * back does.
     */
    public void onBackPressed() {
        this.webview.windowBack();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.webview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onDismiss(DialogInterface dialog) {
        this.onShowChanged(false);
        // The web view is destroyed here, so a dismissed dialog cannot show its page again;
        // showIfNeeded always builds a new dialog.
        this.webview.destroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void onShow(DialogInterface dialog) {
        this.onShowChanged(true);
    }

    private void onShowChanged(boolean showing) {
    }

    /**
     * Returns true when the caller may go on without the terms: either the prompt is not needed or
     * no terms file exists at the chosen path. Returns false only after the dialog has been shown.
     */
    public static boolean showIfNeeded(Activity activity) {
        if (!canSkipPrivacy()) {
            String privacyVersion = AppPrefs.getInstance().getPrivacyVersion();
            String url;
            // A stored privacy version means UpdateChecker has unzipped newer terms into the
            // privacy directory, because it stores the version only after a successful unzip;
            // without one, the terms bundled in the app assets are used.
            if (!StringUtils.isEmpty(privacyVersion)) {
                url = WidgetManager.getPrivacyDir() + "/privacy/privacy.js";
            } else {
                url = "file:///android_asset/widget/pages/privacy/privacy.js";
            }

            if (IoUtils.pathExists(url)) {
                PrivacyDialog dialog = new PrivacyDialog(activity);
                // the installed terms are a file: a bare path would be taken for an asset
                dialog.loadUrl(url.startsWith("/") ? "file://" + url : url);
                dialog.show();
                // Stored only after show, so dismissCurrent can later close this exact dialog.
                instance = dialog;
                return false;
            }
        }
        return true;
    }

    public final void loadUrl(String url) {
        this.webview.start(url);
    }

    public void onCancel(DialogInterface dialog) {
    }
}
