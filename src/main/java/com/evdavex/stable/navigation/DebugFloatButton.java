/*
 * Shows a draggable floating icon over the activity's window that drives a WiFi debug connection.
 * A short tap opens a WiFi dialog; its callback saves the entered address and asks DebugManager to
 * connect. DebugManager then reports back through debugListener, whose state, sync and script
 * events switch the button's enabled state, update a progress dialog, restart through b.b or run
 * scripts. The button fades to 40% opacity a set delay after each attach or touch release, and
 * returns to full opacity on the next touch. One shared instance comes from getInstance, and
 * setAppInfo must be called before setDebugEnabled(true) because that call reads the config.
 */
package com.evdavex.stable.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evdavex.stable.debug.DebugAddressStore;
import com.evdavex.stable.debug.DebugListener;
import com.evdavex.stable.debug.DebugManager;
import com.evdavex.stable.debug.StatusDialog;
import com.evdavex.stable.debug.WifiSyncDialog;
import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.device3.WindowInsetsHelper;
import com.evdavex.stable.widget2.ImageLoader;
import com.evdavex.stable.widget2.ShadowImageView;
import com.evdavex.stable.cache.FileSystem2;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.animation2.ToastHelper;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.b;

public class DebugFloatButton extends ShadowImageView implements Runnable {

    /**
     * Milliseconds from attach or touch release until the button dims; setIconDrawable replaces
     * any value of 2000 or less with 5000.
     */
    private int autoHideDelay = 5000;

    private Activity activity;
    private WifiSyncDialog wifiDialog;
    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Optional gate checked on tap; when it is null, nothing blocks the dialog.
     */
    private ShowCondition condition;

    /**
     * Touch-down position in view coordinates; later move events are compared against it to detect
     * a drag beyond touchSlop.
     */
    private float downX;
    private float downY;
    /**
     * Uptime at touch-down; a release within 400 ms that did not drag counts as a tap.
     */
    private long downTime;
    /**
     * Set once a move passes touchSlop and cleared on release, so a drag is never also treated as
     * a tap.
     */
    private boolean dragged;
    /**
     * Latest raw screen position, with the status bar height already taken off y; updatePosition
     * centres the icon on it.
     */
    private float touchRawX;
    private float touchRawY;

    /**
     * Set by setDebugEnabled; it gates tap handling, pause and resume, and both sendDebugEvent
     * overloads.
     */
    private boolean debugEnabled;
    /**
     * Whether this view is currently added to the window manager; attachToWindow and
     * removeFromWindow check it so each add or remove happens only once per cycle.
     */
    private boolean attached;
    private String projectPath;
    private boolean debugMode;
    private int iconSize;
    private int touchSlop;
    private StatusDialog progressDialog;
    /**
     * Whether a connect was requested; it picks the failure toast in onConnectFailed and is reset
     * by closeDialog.
     */
    private boolean connectAttempted;
    private int statusBarHeight;

    /**
     * Created lazily; it keeps the activity from the first getInstance call.
     */
    private static DebugFloatButton instance;

    /**
     * Builds window params for an icon-sized, non-focusable overlay at the right edge halfway down
     * the screen, and starts disabled until a connection succeeds.
     */
    private DebugFloatButton(Activity activity) {
        super(activity);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.activity = activity;
        iconSize = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        windowManager = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Two thirds of the platform touch slop, using integer math: a slop of 24 px gives 24 / 3
        // * 2 = 16.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop() / 3 * 2;
        statusBarHeight = WindowInsetsHelper.getStatusBarHeight(activity);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so keys still reach the activity; not touch-modal, so touches outside the
        // icon pass to the windows behind it.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.height = layoutParams.width = iconSize;
        layoutParams.alpha = 1;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The left edge is screen width minus icon size, so the icon sits flush right: a 1080 px
        // screen with a 48 px icon gives x = 1032.
        layoutParams.x = metrics.widthPixels - iconSize;
        layoutParams.y = metrics.heightPixels / 2;
        layoutParams.windowAnimations = android.R.anim.fade_out;
        setViewEnabled(false);
    }

    /**
     * Receives the address entered in the WiFi dialog.
     */
    private final WifiSyncDialog.ConnectCallback wifiListener =
            new WifiSyncDialog.ConnectCallback() {
                @Override
                public void onUrlReady(String url) {
                    String tcpAddress =
                            DebugAddressStore.getInstance(getContext()).getTcpAddress();
                    DebugManager debugManager = DebugManager.getInstance(getContext());
                    // Already connected to this same address, so it reports that and closes the
                    // dialog without reconnecting.
                    if (url.equals(tcpAddress) && debugManager.isAvailable()) {
                        ToastHelper.showMessage("WiFi调试已连接");
                        closeDialog();
                        return;
                    }
                    // Flags the attempt so that a later failure shows the detailed ip-and-port
                    // message, stores the address and shows progress text before connecting.
                    connectAttempted = true;
                    DebugAddressStore.getInstance(getContext()).saveTcpAddress(url);
                    showDialogMessage("正在连接中...");
                    debugManager.connect();
                }
            };

    /**
     * Maps DebugManager callbacks onto this button; setDebugEnabled(true) registers it.
     */
    private final DebugListener debugListener =
            new DebugListener() {
                @Override
                public void onStateChanged(int statusCode, String stage, String detail) {
                    // Only status code 1 counts as connected; every other code takes the failure
                    // path.
                    if (1 == statusCode) {
                        onConnectSuccess();
                    } else {
                        onConnectFailed();
                    }
                }

                @Override
                public void onStartInfo(String log) {
                    writeStartInfo(log);
                }

                @Override
                public void onScript(String script) {
                    evaluateScript(script);
                }

                @Override
                public void onSyncStart(String stage, int total) {
                    showConnecting(total);
                }

                @Override
                public void onSyncProgress(String stage, int total, int current) {
                    updateProgress(stage, total, current);
                }
            };

    /**
     * View and toast updates go through MainThread.runOnMainThread instead of running on the
     * calling thread.
     */
    private void onConnectSuccess() {
        connectAttempted = true;
        MainThread.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                        setViewEnabled(true);
                        ToastHelper.showMessage("WiFi调试已连接");
                    }
                });
    }

    /**
     * Opens the dialog only when the condition does not block it (a null condition never blocks)
     * and debugging is enabled.
     */
    private void tryShowDialog() {
        if (condition != null ? !condition.isBlocked() : true) {
            if (isDebugEnabled()) {
                showDialog();
            }
        }
    }

    /**
     * Runs through run() after autoHideDelay and fades the overlay to 40% opacity.
     */
    private void dim() {
        layoutParams.alpha = 0.4f;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Puts a showing dialog into its failed state and leaves it open; does nothing when it is not
     * showing.
     */
    private void hideDialog() {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.showFailed();
        }
    }

    /**
     * Puts a showing dialog into its connected state, and always clears connectAttempted so the
     * next failure shows the not-connected message.
     */
    private void closeDialog() {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.showConnected();
        }
        connectAttempted = false;
    }

    /**
     * The dialog is fetched and initialised only once, while the callback is set again on every
     * show.
     */
    private void showDialog() {
        if (wifiDialog == null) {
            wifiDialog = WifiSyncDialog.getInstance(getContext());
            wifiDialog.init();
        }
        wifiDialog.setCallback(wifiListener);
        if (!wifiDialog.isShowing()) {
            wifiDialog.show();
        }
    }

    /**
     * Posts this Runnable so that run() dims later; cancelDim removes it.
     */
    private void scheduleDim() {
        postDelayed(this, autoHideDelay);
    }

    private void restoreAlpha() {
        layoutParams.alpha = 1;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Centres the window on the touch point: with a 48 px icon and an adjusted touch at (300,
     * 500), the window moves to (276, 476).
     */
    private void updatePosition() {
        float x = touchRawX - (float) (iconSize / 2);
        int y = (int) (touchRawY - (float) (iconSize / 2));
        layoutParams.x = (int) x;
        layoutParams.y = y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void removeFromWindow() {
        if (attached) {
            windowManager.removeViewImmediate(this);
            attached = false;
        }
    }

    /**
     * Reports the attachment flag tracked here, not the view's own visibility chain.
     */
    @Override
    public boolean isShown() {
        return attached;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Stops DebugManager only when debugging is enabled; resumeDebug starts it again under the
     * same rule.
     */
    public void pauseDebug() {
        if (!isDebugEnabled()) return;
        DebugManager.getInstance(getContext()).stop();
    }

    public void resumeDebug() {
        if (!isDebugEnabled()) return;
        DebugManager.getInstance(getContext()).start();
    }

    /**
     * The flag guards against adding the same view a second time, which the window manager rejects
     * with an exception.
     */
    public void attachToWindow() {
        if (attached) {
            return;
        }
        windowManager.addView(this, layoutParams);
        attached = true;
    }

    /**
     * Each attach starts the dim countdown, and detach cancels it so that no pending dim updates a
     * removed view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleDim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelDim();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        touchRawX = event.getRawX();
        // Takes the status bar height off raw y so that updatePosition writes y in the same frame
        // as the layout params.
        touchRawY = event.getRawY() - statusBarHeight;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Restores full opacity and drops any pending dim while the finger is down.
                cancelDim();
                downX = event.getX();
                downY = event.getY();
                downTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Movement beyond touchSlop on either axis turns the gesture into a drag, and the
                // window follows the finger.
                if (Math.abs(moveX - downX) > touchSlop || Math.abs(moveY - downY) > touchSlop) {
                    updatePosition();
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Both release and cancel restart the dim countdown.
                scheduleDim();
                downX = downY = 0;
                // A short tap without dragging opens the WiFi dialog
                if (SystemClock.uptimeMillis() - downTime <= 400 && !dragged) {
                    tryShowDialog();
                }
                dragged = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runnable entry point used by the postDelayed call in scheduleDim.
     */
    @Override
    public void run() {
        dim();
    }

    /**
     * Restores full opacity before removing the pending dim.
     */
    private void cancelDim() {
        restoreAlpha();
        removeCallbacks(this);
    }

    /**
     * Disables the button and marks the dialog failed; the toast depends on whether a connect was
     * attempted since the last closeDialog.
     */
    private void onConnectFailed() {
        MainThread.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        setViewEnabled(false);
                        hideDialog();
                        ToastHelper.showMessage(
                                connectAttempted
                                        ? "连接失败！\n请检查ip和port，确保手机和IDE在同一个WiFi下"
                                        : "WiFi调试未连接");
                    }
                });
    }

    /**
     * Relaunches the entrance activity only when this activity lacks window focus; NEW_TASK is
     * required because the start uses the application context.
     */
    private void bringAppToFront() {
        if (!activity.hasWindowFocus()) {
            Intent intent = new Intent(getContext(), EntranceActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Enabling passes debugMode, projectPath and the core version to DebugManager, registers
     * debugListener and starts it; disabling only clears the flag and does not stop DebugManager.
     */
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        if (debugEnabled) {
            DebugManager debugManager = DebugManager.getInstance(getContext());
            debugManager.setConfig(debugMode, projectPath, UZCoreUtil.getUzVersion());
            debugManager.setListener(debugListener);
            debugManager.start();
        }
    }

    /**
     * Not synchronized; later calls ignore their activity argument and return the first instance.
     */
    public static DebugFloatButton getInstance(Activity activity) {
        if (instance == null) {
            instance = new DebugFloatButton(activity);
        }
        return instance;
    }

    /**
     * Dismisses any progress dialog, writes the start log to startInfo.txt under the project root
     * when b.b's result reports needsStartInfo, then calls restart with an empty string; a null
     * result skips both steps.
     */
    private void writeStartInfo(String log) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        b uzCore =
                b.b(ActivityUtil.findActivity(getContext()));
        if (uzCore == null) return;
        if (uzCore.needsStartInfo()) {
            String out =
                    FileSystem2.getInstance().rootDirOf(projectPath) + "startInfo.txt";
            UZCoreUtil.writeString(out, log, false);
        }
        uzCore.restart("");
    }

    /**
     * Progress text goes only to a dialog that is already showing.
     */
    private void showDialogMessage(String msg) {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.showProgress(msg);
        }
    }

    public void setCondition(ShowCondition condition) {
        this.condition = condition;
    }

    /**
     * setDebugEnabled(true) reads these values, so this must be called first.
     */
    public void setAppInfo(boolean debugMode, String projectPath) {
        this.projectPath = projectPath;
        this.debugMode = debugMode;
    }

    public void setViewEnabled(boolean enabled) {
        if (enabled) setEnabled(true);
        else setEnabled(false);
    }

    /**
     * A null path keeps the current image but still updates the dim delay.
     */
    public void setIconPath(int autoHide, String path) {
        setIconDrawable(
                autoHide, path != null ? ImageLoader.loadDrawable(path, getContext()) : null);
    }

    public void setIconDrawable(int autoHide, Drawable drawable) {
        // Delays of 2000 ms or less become 5000: 1500 turns into 5000, while 3000 is kept.
        if (autoHide <= 2000) autoHide = 5000;
        this.autoHideDelay = autoHide;
        if (drawable != null) {
            setImageDrawable(drawable);
        }
    }

    /**
     * Forwarded to DebugManager only while debugging is enabled; otherwise the event is dropped.
     */
    public final void sendDebugEvent(int i, String str, String str2) {
        if (isDebugEnabled()) {
            DebugManager.getInstance(getContext()).sendLog(i, str, str2);
        }
    }

    /**
     * Same enabled gate as the other overload, but it forwards to onEvent instead of sendLog.
     */
    public final void sendDebugEvent(String str, String str2, String str3) {
        if (isDebugEnabled()) {
            DebugManager.getInstance(getContext()).onEvent(str, str2, str3);
        }
    }

    /**
     * Brings the app to the front first, then evaluates the script through the result of b.b for
     * this context.
     */
    private void evaluateScript(String script) {
        bringAppToFront();
        b
                .b(ActivityUtil.findActivity(getContext()))
                .evaluateScript(script);
    }

    /**
     * Receives the total from onSyncStart and passes it in the slot that updateProgress uses for
     * current, with total 0 and an empty stage.
     */
    private void showConnecting(int msgRes) {
        bringAppToFront();
        if (progressDialog == null) {
            progressDialog = new StatusDialog(getContext());
            progressDialog.init();
        }
        progressDialog.setProgress("", 0, msgRes);
        progressDialog.show();
    }

    /**
     * Progress that arrives before any sync start is ignored, because the dialog has not been
     * created yet.
     */
    private void updateProgress(String stage, int total, int current) {
        if (progressDialog == null) {
            return;
        }
        progressDialog.setProgress(stage, total, current);
    }

    /**
     * Supplied through setCondition and checked only when a tap opens the dialog.
     */
    public interface ShowCondition {
        // Returning true keeps the WiFi dialog from opening on tap
        boolean isBlocked();
    }

    /**
     * Holds a code, a silent flag and a message; the constructor sets only the code.
     */
    public static class Status {

        public int code;
        public boolean silent;
        public String message;

        public Status(int code) {
            super();
            this.message = null;
            this.silent = false;
            this.code = code;
        }

        /**
         * Returns false whatever the field values are.
         */
        public boolean isReady() {
            return false;
        }
    }
}
