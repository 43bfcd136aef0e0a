/*
 * Connects a WebView's browser-UI events to PageManager: JS dialogs, permission prompts,
 * fullscreen video, file choosing, progress, titles and console output. Most callbacks first offer
 * the event to a PageManager intercept method and fall back to built-in dialogs or views only when
 * it declines. At most one file chooser, one permission dialog and one fullscreen callback are
 * held at a time, and each is cleared when its result arrives so a new one can start. install
 * builds the client and wires in the logger and poster listener that later callbacks read.
 */
package com.evdavex.stable.webclient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.animation2.LoadingView;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.dialog3.BaseDialog;
import com.evdavex.stable.dialog3.DialogContent;
import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.device.AppInfo3;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.images.ImageAssets;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.log.PerformanceTracker;
import com.evdavex.stable.permission.PermissionCallback;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.permission.PermissionRequestBuilder;
import com.evdavex.stable.permission.PermissionResult;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.webview.FileChooserHandler;
import com.uzmap.pkg.uzcore.PageManager;
import com.uzmap.pkg.uzcore.PageView;
import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;

public class BaseChromeClient extends WebChromeClient implements ActivityResult {

    /**
     * Non-null only while a chooser is open; openFileChooser refuses new requests until
     * onActivityResult clears it.
     */
    protected FileChooserHandler fileChooser;
    protected WebChromeClient.CustomViewCallback customViewCallback;
    protected boolean logEnabled;
    protected PerformanceTracker webLogger;
    /**
     * Non-null while a prompt is showing; showPermissionPrompt denies every other request during
     * that time.
     */
    private BaseDialog permissionDialog;
    protected Context context;
    protected PageManager pageManager;
    private VideoPosterListener posterListener;
    /**
     * Tags every console entry with the page URL; it stays null until the first load passes 50
     * percent progress.
     */
    private String currentUrl;


    /**
     * PageManager is resolved once here and used by every callback.
     */
    BaseChromeClient(Context context) {
        this.context = context;
        pageManager = PageManager.of(context);
    }

    static final void detach(WebViewHost host) {
        host.setWebChromeClient(null);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The listener is told on every poster request; the returned bitmap always comes from
        // ImageAssets regardless.
        if (null != posterListener) {
            posterListener.onPosterRequested();
        }
        return ImageAssets.getVideoPosterBitmap();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // PageManager's view wins; otherwise a new LoadingView with the localized loading text, an
        // ellipsis and a progress indicator is built on each call.
        View loadingContent = pageManager.getVideoLoadingView();
        if (loadingContent == null) {
            LoadingView loadingView = new LoadingView(this.context);
            loadingContent = loadingView;
            loadingView.setTexts("", LocaleStrings.loading + LocaleStrings.ellipsis);
            loadingView.showProgress();
        }

        return loadingContent;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // request code used when the file chooser was started
        if (20107 == reqCode) {
            // The chooser is cleared after it gets the result so a later openFileChooser or
            // onShowFileChooser can start a new one; other request codes are ignored.
            if (fileChooser != null) {
                fileChooser.onActivityResult(resCode, data);
                fileChooser = null;
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        // The logger is fed only when logging is on and a logger was supplied, but every message
        // is still posted to PageManager.
        if (logEnabled && webLogger != null) {
            webLogger.addConsoleMessage(cm);
        }
        ConsoleEntry entry = new ConsoleEntry(cm, currentUrl);
        pageManager.postConsoleMessage(entry);
        // Returning true tells the WebView the message was handled here.
        return true;
    }

    @Override
    public void onExceededDatabaseQuota(
            String url, String name, long oldQuota,
            long estimatedDbSize, long totalSpaceRemaining,
            WebStorage.QuotaUpdater updater) {
        // The quota grows only for estimates below the limit. E.g. an estimate of 5,000,000 bytes
        // becomes the new quota, while one of 200,000,000 keeps oldQuota.
        if (estimatedDbSize < 104857600L) {
            updater.updateQuota(estimatedDbSize);
        } else {
            updater.updateQuota(oldQuota);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        dismissPermissionPrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(
            final String origin, final GeolocationPermissions.Callback callback
    ) {
        // When PageManager takes the prompt it owns the callback and nothing else is shown.
        if (pageManager.interceptGeolocationPrompt(origin, callback)) {
            return;
        }

        // The outcome's retained flag becomes the callback's retain argument, so a granted prompt
        // can be remembered by the WebView for that origin.
        PermissionOutcome outcome = new PermissionOutcome() {
            @Override
            public void onResult(Uri uri, boolean granted, boolean retained) {
                callback.invoke(origin, granted, retained);
            }
        };
        Uri uri = Uri.parse(origin);
        // Coarse and fine location are both asked for, so the prompt lists both labels and a
        // runtime request covers both.
        String[] permissions = {
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
        };
        showPermissionPrompt(uri, permissions, outcome);
    }

    @Override
    public void onHideCustomView() {
        if (pageManager.interceptHideCustomView()) {
            return;
        }
        pageManager.hideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Only the alert consults PageManager first; confirm and prompt below always use the
        // built-in dialogs.
        if (pageManager.interceptJsAlert(url, message, result)) {
            return true;
        }
        DialogHelper.showJsAlert(context, message, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(int code, String input) {
                // Returning true commits this client to settling result; the positive button
                // confirms and any other button code cancels.
                if (DialogInterface.BUTTON_POSITIVE == code) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            }
        });

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        DialogHelper.showJsConfirm(context, message, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(int code, String input) {
                if (DialogInterface.BUTTON_POSITIVE == code) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            }
        });

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result
    ) {
        DialogHelper.showJsPrompt(
                context, message, defaultValue,
                new DialogHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, String input) {
                        // Only a positive answer hands the typed input back to the page; anything
                        // else cancels, so the page's prompt() gets null.
                        if (DialogInterface.BUTTON_POSITIVE == code) {
                            result.confirm(input);
                        } else {
                            result.cancel();
                        }
                    }
                }
        );

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // currentUrl is refreshed before the suspended and destroyed checks, so it tracks the URL
        // even on a suspended page. E.g. progress 30 leaves it unchanged, 80 updates it.
        if (newProgress > 50) {
            currentUrl = view.getUrl();
        }
        PageView page = (PageView) view;
        // Suspended or destroyed pages get no progress updates.
        if (page.isSuspended()) {
            return;
        }

        if (page.isDestroyed()) {
            return;
        }

        page.updateProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        PageView page = (PageView) view;
        if (page.isDestroyed()) {
            return;
        }

        String url = view.getUrl();
        if (null != url && url.contains(title)) {
            if (Logger.debugMode) {
                Logger.logDebug("native", "WebChromeClient onReceivedTitle is url: " + title);
            }
            return;
        }

        if (logEnabled) {
            webLogger.setTitle(title);
        }

        page.updateTitle(title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        pageManager.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The two-argument form keeps the activity's current requested orientation for the
        // fullscreen view.
        onShowCustomView(
                view,
                ActivityUtil.getActivity(context).getRequestedOrientation(),
                callback
        );
    }

    @Override
    public void onShowCustomView(
            View view, int requestedOrientation, final CustomViewCallback callback
    ) {
        if (pageManager.interceptShowCustomView(view, requestedOrientation, callback)) {
            return;
        }

        // The video is wrapped so that a dismiss from the wrapper runs dismissCustomView, which
        // tells the WebView the view is gone.
        BlockingFrameLayout videoView = new BlockingFrameLayout(context);
        videoView.setLayoutParams(LayoutUtils.newMatchFrameParams());
        videoView.addView(view);
        videoView.setListener(new BlockingFrameLayout.DismissListener() {
            @Override
            public void onDismiss() {
                dismissCustomView();
            }
        });
        // If PageManager cannot show the view, the WebView is told at once that it was hidden and
        // the callback is not kept.
        if (!pageManager.showCustomView(videoView, requestedOrientation)) {
            callback.onCustomViewHidden();
            return;
        }
        this.customViewCallback = callback;
    }

    public void openFileChooser(ValueCallback<Uri> reply) {
        openFileChooser(reply, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> reply, String filter) {
        openFileChooser(reply, filter, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> reply, String filter, String capture) {
        // Only one chooser at a time; a second request is answered with null at once so the page
        // is not left waiting.
        if (fileChooser != null) {
            reply.onReceiveValue(null);
            return;
        }

        fileChooser = new FileChooserHandler(context, this);
        fileChooser.openFileChooser(reply, filter, capture);
    }

    static final void install(WebViewHost host) {
        BaseChromeClient client;
        // API 21 and later get the Lollipop subclass for its permission and Uri[] file chooser
        // support; older versions get this class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            client = new BaseChromeClient(host.getContext());
        } else {
            client = new LollipopChromeClient(host.getContext());
        }
        client.setLogger(host.getWebLogger(), host.isLogEnabled());
        // The host must implement VideoPosterListener or this cast throws ClassCastException.
        client.setPosterListener((VideoPosterListener) host);
        host.setWebChromeClient(client);
    }

    private void setLogger(PerformanceTracker logger, boolean logEnabled) {
        this.webLogger = logger;
        this.logEnabled = logEnabled;
    }

    public void setPosterListener(VideoPosterListener posterListener) {
        this.posterListener = posterListener;
    }


    private void dismissCustomView() {
        // Clearing the callback after notifying means a repeated dismiss does not notify twice.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        customViewCallback = null;
    }

    protected boolean hasPermissions(String[] permissions) {
        return PermissionManager.hasPermissions(context, permissions);
    }

    protected void showPermissionPrompt(
            Uri uri, String[] permissions, PermissionOutcome outcome
    ) {
        // A request arriving while a prompt is open is denied immediately and not retained.
        if (permissionDialog != null) {
            outcome.onResult(uri, false, false);
            return;
        }

        // Checked once when the prompt is built; it picks the button label and whether choosing it
        // grants at once or asks the system.
        boolean granted = hasPermissions(permissions);
        String host = uri.getHost();
        // Origins without a host, such as file URLs, show the app name instead.
        if (StringUtils.isEmpty(host)) {
            host = AppInfo3.getInstance().getAppName() + " ";
        }
        String rationaleText = "";
        // Rationale labels are joined with ", ", so the two location permissions give "<coarse
        // label>, <fine label>".
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            rationaleText += PermissionManager.buildRationale(context, permission).label;
            if (i < permissions.length - 1) {
                rationaleText += ", ";
            }
        }
        String content = "";
        content += host + " " + LocaleStrings.requestAccess;
        content += rationaleText;

        DialogContent dialogContent = new DialogContent();
        dialogContent.header = content;
        dialogContent.cancelText = LocaleStrings.ignore;
        dialogContent.topItem = LocaleStrings.deny;
        dialogContent.addItem(granted ? LocaleStrings.grant : LocaleStrings.goGrant);

        permissionDialog = new BaseDialog(context) {
            @Override
            public void onOptionSelected(DialogInterface dialog, int index) {
                // The dialog is dismissed and cleared before the outcome runs, so the outcome may
                // open a new prompt.
                dismissPermissionPrompt();
                // Index 1 takes the grant path: if already granted it reports granted and
                // retained, otherwise it makes a runtime request; any other index, cancel
                // included, reports denial.
                if (1 == index) {
                    if (granted) {
                        outcome.onResult(uri, true, true);
                    } else {
                        requestPermissions(uri, permissions, outcome);
                    }
                } else {
                    outcome.onResult(uri, false, false);
                }
            }
        };
        // Not dismissible, so the user cannot close it without choosing an option.
        permissionDialog.setDismissible(false);
        permissionDialog.bindContent(dialogContent);
        permissionDialog.show();
    }

    protected void requestPermissions(
            final Uri uri, final String[] permissions, final PermissionOutcome outcome
    ) {
        PermissionRequestBuilder pb = new PermissionRequestBuilder(30101);
        for (String permission : permissions) {
            pb.addPermission(permission);
        }
        pb.setNeedSettings(true);

        PermissionManager.requestPermissions(pb, new PermissionCallback(pb.getRequestCode()) {
            @Override
            public Activity getActivity() {
                return ActivityUtil.getActivity(context);
            }

            @Override
            public void onPermission(int requestCode, PermissionResult result) {
                // A grant is reported as granted and retained; any refusal as denied and not
                // retained.
                if (!result.isGranted()) {
                    outcome.onResult(uri, false, false);
                } else {
                    outcome.onResult(uri, true, true);
                }
            }

            @Override
            public boolean needPermissionSetting() {
                return true;
            }
        });
    }

    protected void dismissPermissionPrompt() {
        // Does nothing when no prompt is showing; it is called when the WebView hides or cancels a
        // request and reports no outcome.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * granted is the user's decision; retained says whether it should be remembered, as passed to
     * the geolocation callback or stored by LollipopChromeClient.
     */
    interface PermissionOutcome {
        void onResult(Uri origin, boolean granted, boolean retained);
    }

    /**
     * Implemented by the host given to install; called each time a default video poster is
     * requested.
     */
    public interface VideoPosterListener {
        void onPosterRequested();
    }

}
