/*
 * Shows a floating debug icon in an Activity's window that the user can drag; it snaps to the left
 * or right edge and, when tapped, can open the WiFi sync dialog. Connections go through the
 * DebugManager singleton, with the target address kept in DebugAddressStore. debugListener
 * receives the manager's events and routes them to notifyConnected or notifyDisconnected, the
 * status dialog, start-info writing, or bringing the app forward. Connection changes reach
 * JavaScript through connectCallback, which also retries the next IP from the list given to
 * connect. A delayed run() re-docks or dims the icon after it is attached and after each touch
 * ends.
 */
package com.evdavex.stable.debug;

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

import com.evdavex.stable.cache.FileSystem2;
import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.device3.WindowInsetsHelper;
import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.module.JsCallback;
import com.evdavex.stable.module.ResultCallback;
import com.evdavex.stable.navigation.DrawableUtils;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.animation2.ToastHelper;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.widget2.ImageLoader;
import com.evdavex.stable.widget2.ShadowImageView;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.net.URI;

import org.json.JSONArray;

/**
 * Implements Runnable so the view can post itself as the delayed repositioning task;
 * scheduleUpdate and cancelUpdate add and remove that same callback.
 */
public class DebugFloatView extends ShadowImageView implements Runnable {
    /**
     * Only one icon is kept at a time; getInstance replaces it when a different Activity asks.
     */
    private static DebugFloatView instance;
    private int iconHeight;
    private int touchSlop;
    private StatusDialog statusDialog;
    private Activity activity;
    private boolean attached;
    private String appId;
    private String port;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private JSONArray ips;
    private ConnectCallback connectCallback;
    private DisplayMetrics metrics;
    private int iconWidth;
    /**
     * Delay in ms before run() fires. setIconDrawable keeps values above 2000 and falls back to
     * 5000 otherwise.
     */
    private int pollInterval = 5000;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Set once a move exceeds touchSlop, so the following ACTION_UP is treated as a drag rather
     * than a tap; cleared after every up or cancel.
     */
    private boolean dragged;
    private JsCallback jsCallback;
    /**
     * Raw screen coordinates of the latest touch, with the status bar height already subtracted
     * from the y value in onTouchEvent.
     */
    private float touchRawX;
    private float touchRawY;
    private int statusBarHeight;
    /**
     * In dp: run() pushes the docked icon this far past its screen edge.
     */
    private int edgeOffset;
    /**
     * true means the right edge, false the left; only a drag release in snapToEdge changes it.
     */
    private boolean docked = true;
    /**
     * Set by toggleConnection when it stops an active connection, so that reconnectIfNeeded knows
     * to start it again.
     */
    private boolean shouldReconnect = false;
    /**
     * Passed to DrawableUtils.computeScale to size the icon from the drawable's intrinsic size.
     */
    private int sizeMode = 3;
    private String httpAddress;
    private String tcpAddress;

    /**
     * Same already-connected check as applyAddress, but it also installs debugListener before
     * connecting, so a dialog-started connection reports back to this view.
     */
    private WifiSyncDialog.ConnectCallback wifiListener = new WifiSyncDialog.ConnectCallback() {
        @Override
        public void onUrlReady(String url) {
            String firstAddress = DebugAddressStore.getInstance(getContext()).getTcpAddress();
            boolean isConnected = DebugManager.getInstance(getContext()).isAvailable();

            // Already connected to the same address
            if (url.equals(firstAddress) && isConnected) {
                ToastHelper.showMessage("WiFi调试已连接");
                return;
            }

            DebugAddressStore.getInstance(getContext()).saveTcpAddress(url);
            DebugManager.getInstance(getContext()).setListener(debugListener);
            DebugManager.getInstance(getContext()).connect();
        }
    };

    private DebugFloatView(final Activity ctx) {
        super(ctx);
        activity = ctx;
        statusBarHeight = WindowInsetsHelper.getStatusBarHeight(activity);
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        // Integer division happens first: a scaled slop of 8 px becomes 8 / 3 * 2 = 4 px, so drags
        // start sooner than the platform default.
        touchSlop = touchSlop / 3 * 2;
        int size = ctx.getResources().getDimensionPixelSize(
                android.R.dimen.app_icon_size);
        iconWidth = iconHeight = size;
        windowManager = ctx.getWindowManager();
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        layoutParams = new WindowManager.LayoutParams();
        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside the icon reach the
        // Activity beneath while the icon still receives its own.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.height = size;
        layoutParams.width = size;
        layoutParams.alpha = 1f;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Starts on the right edge at half the screen height; for a 1080 px wide screen and a 96
        // px icon, x = 984.
        layoutParams.x = metrics.widthPixels - size;
        layoutParams.y = metrics.heightPixels / 2;
        layoutParams.windowAnimations = android.R.anim.fade_out;
        // Both address fields are still null here, so setActive only disables the view.
        setActive(false);
        initConnectCallback();
    }

    private void handleTap() {
        com.uzmap.pkg.uzcore.b uzCore = com.uzmap.pkg.uzcore.b.b(getContext());
        // When a() on the object from b.b(...) returns false, the call a(null, false) is made
        // instead; only a true result opens the WiFi dialog.
        if (!uzCore.a()) {
            uzCore.a((ResultCallback) null, false);
        } else {
            showWifiDialog();
        }
    }

    private void initConnectCallback() {
        setConnectCallback(new DebugFloatView.ConnectCallback() {
            @Override
            public void onConnectChanged(int status, final String ip, String port) {
                JsonWrapper data = new JsonWrapper();
                data.put("ip", ip);
                data.put("port", port);
                // Status 1 means connected. Any other value is treated as a failure and may
                // trigger the fallback to the next IP.
                if (status == 1) {
                    data.putBoolean("connected", true);
                } else {
                    // Finds the failed IP in the list and tries the entry after it. For ips [A, B,
                    // C], a failure on A tries B, and a failure on C (the last entry) tries
                    // nothing. If no entry matches, index stays 0 and B is tried.
                    int index = 0;
                    if (ips != null && ips.length() > 0 && !StringUtils.isEmpty(DebugFloatView.this.port)) {
                        for (int i = 0; i < ips.length(); i++) {
                            if (StringUtils.isSameAddress(ips.optString(i), ip)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != ips.length() - 1) {
                            // Uses the port reported with the failure, not the port field; the
                            // field only has to be non-empty for the fallback to run.
                            String url = "ws://" + ips.optString(index + 1) + ":" + port;
                            applyAddress(url);
                        }
                    }
                    data.putBoolean("connected", false);
                }

                // JavaScript is told about every change, including each intermediate failure
                // during the fallback.
                if (DebugFloatView.this.jsCallback != null) {
                    DebugFloatView.this.jsCallback.success(data.getJson(), false);
                }
            }
        });
    }

    private void scheduleUpdate() {
        postDelayed(this, pollInterval);
    }

    private void updatePosition() {
        // Centres the icon on the finger: with a 96 px icon and a touch at (500, 800), the window
        // moves to (452, 752).
        int x = (int) (touchRawX - iconWidth / 2);
        int y = (int) (touchRawY - iconHeight / 2);
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * removeViewImmediate detaches synchronously, which runs onDetachedFromWindow and cancels any
     * pending run().
     */
    public void removeFromWindow() {
        if (attached) {
            windowManager.removeViewImmediate(this);
            attached = false;
        }
    }

    public boolean isConnected() {
        return DebugManager.getInstance(getContext()).isAvailable();
    }

    /**
     * Only an active connection is stopped. If none was active, the reconnect flag is cleared so
     * reconnectIfNeeded does nothing.
     */
    public void toggleConnection() {
        if (isConnected()) {
            DebugManager.getInstance(getContext()).stop();
            shouldReconnect = true;
        } else {
            shouldReconnect = false;
        }
    }

    /**
     * Reports whether the view has been added to the window manager, not its visibility.
     */
    @Override
    public boolean isShown() {
        return attached;
    }

    public void reconnectIfNeeded() {
        if (shouldReconnect) {
            DebugManager.getInstance(getContext()).start();
        }
    }

    public void connectWithVersion() {
        DebugManager debugManager = DebugManager.getInstance(getContext());
        // Passes false, the app id from setAppId or connect, and the core version before start();
        // the app id can still be null if neither was called.
        debugManager.setConfig(false, appId, UZCoreUtil.getUzVersion());
        debugManager.start();
    }

    public void addToWindow() {
        // The guard keeps addView from being called twice for the same view, which WindowManager
        // rejects with an exception.
        if (attached) {
            return;
        }
        windowManager.addView(this, layoutParams);
        attached = true;
    }

    public void showWifiDialog() {
        // The dialog is a shared instance, so the form is rebuilt and the listener re-set on every
        // call before showing.
        WifiSyncDialog dialog = WifiSyncDialog.getInstance(getContext());
        dialog.createForm();
        dialog.setConnectListener(wifiListener);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void disconnectWifi() {
        DebugManager debugManager = DebugManager.getInstance(getContext());
        if (debugManager.isAvailable()) {
            debugManager.stop();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Arms the first delayed run() only once the view is in a window, since run() calls
        // updateViewLayout on it.
        scheduleUpdate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelUpdate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        touchRawX = event.getRawX();
        touchRawY = event.getRawY() - statusBarHeight;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Cancels any pending run() so it cannot move the icon mid-gesture; scheduleUpdate
                // on up or cancel re-arms it.
                cancelUpdate();
                downX = event.getX();
                downY = event.getY();
                downTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Compares view-local positions with the down point. Once either axis exceeds
                // touchSlop, that move and every later one drag the icon.
                boolean canDrag = (Math.abs(moveX - downX) > touchSlop)
                        || (Math.abs(moveY - downY) > touchSlop);
                if (canDrag) {
                    updatePosition();
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = downY = 0f;
                long upTime = SystemClock.uptimeMillis();
                // A tap is an up within 400 ms of the down with no drag; ACTION_CANCEL goes
                // through the same test.
                boolean isClick = ((upTime - downTime) <= 400)
                        && !dragged;

                if (isClick) {
                    // A tap keeps the side already recorded, while a drag release picks the side
                    // by where the finger lifted.
                    handleTap();
                    snapToEdge(event, true);
                } else {
                    snapToEdge(event, false);
                }
                scheduleUpdate();
                dragged = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs once per scheduleUpdate and does not post itself again.
     */
    @Override
    public void run() {
        // With neither address, the icon just fades to 40% opacity. Otherwise it is tucked
        // edgeOffset dp past the docked edge. For example, with width 1080, icon 96 and dipToPix
        // giving 40, x becomes 1080 - 96 + 40 = 1024 on the right, or -40 on the left.
        if (StringUtils.isEmpty(tcpAddress) && StringUtils.isEmpty(httpAddress)) {
            layoutParams.alpha = 0.4f;
        } else {
            if (docked) {
                layoutParams.x = metrics.widthPixels - iconWidth
                        + UZCoreUtil.dipToPix(edgeOffset);
            } else {
                layoutParams.x = -UZCoreUtil.dipToPix(edgeOffset);
            }
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void cancelUpdate() {
        removeCallbacks(this);
    }

    public void setDebugAddresses(String tcp, String http) {
        DebugManager debugManager = DebugManager.getInstance(getContext());
        // The icon reflects the connection state at call time: the tcp path if connected, the http
        // path otherwise. The fields are assigned afterwards, so later setActive calls switch
        // between them.
        String path = debugManager.isAvailable() ? tcp : http;
        setIconPath(5000, path);
        tcpAddress = tcp;
        httpAddress = http;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEdgeOffset(int edgeOffset) {
        this.edgeOffset = edgeOffset;
    }

    private void sendToApp(String msg) {
        // Brings the app forward first, so the Activity looked up next is the foreground one,
        // before the message is handed to e(msg).
        bringAppToFront();
        Activity currentActivity = ActivityUtil.getActivity(getContext());
        com.uzmap.pkg.uzcore.b uzCore = com.uzmap.pkg.uzcore.b
                .b(currentActivity);
        uzCore.e(msg);
    }

    public static DebugFloatView getInstance(final Activity ctx) {
        // A different Activity gets a new view, because the icon is bound to that Activity's
        // WindowManager and metrics; the old instance is not removed from its window here.
        if (instance == null || instance.activity != ctx) {
            instance = new DebugFloatView(ctx);
        }
        return instance;
    }

    public void saveTcpAddress(String url) {
        DebugAddressStore.getInstance(getContext()).saveTcpAddress(url);
    }

    private void notifyConnected(final String host, final String port) {
        // Posted through MainThread, so setActive, the toast and the callback run from the posted
        // Runnable rather than on the listener's calling stack.
        MainThread.postToMain(new Runnable() {
            @Override
            public void run() {
                setActive(true);
                ToastHelper.showMessage("WiFi调试已连接");
                if (connectCallback != null) {
                    connectCallback.onConnectChanged(
                            1,
                            host,
                            port);
                }
            }
        });
    }

    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
    }

    private void bringAppToFront() {
        // Relaunches only when the Activity lacks window focus. NEW_TASK is required when starting
        // from the application context, and SINGLE_TOP avoids a second copy when EntranceActivity
        // is already on top.
        if (activity != null && !activity.hasWindowFocus()) {
            Intent open = new Intent(getContext(), EntranceActivity.class);
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().getApplicationContext().startActivity(open);
        }
    }

    public void setConnectCallback(ConnectCallback callback) {
        connectCallback = callback;
    }

    public void setIconPath(int length, String iconPathOrCode) {
        Drawable drawable = null;
        if (iconPathOrCode != null) {
            drawable = ImageLoader.loadDrawable(iconPathOrCode, getContext());
        }
        setIconDrawable(length, drawable);
    }

    public void setIconDrawable(int length, Drawable drawable) {
        // length is an interval in ms: 3000 is kept, while 1500 or 2000 become 5000. Every call in
        // this class passes 5000.
        pollInterval = length > 2000 ? length : 5000;
        // A null drawable keeps the current image and size, but the interval is still updated.
        if (drawable != null) {
            setBackground(null);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            // After resizing, the icon is moved back to the right edge using its new width.
            ImageSize size = DrawableUtils.computeScale(sizeMode, w, h);
            layoutParams.height = (int) size.height;
            layoutParams.width = (int) size.width;
            iconWidth = (int) size.width;
            layoutParams.x = metrics.widthPixels - iconWidth;
            setImageDrawable(drawable);
        }
    }

    private void writeStartInfo(String startInfo) {
        // Any open progress dialog is closed before the start info is written.
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }

        // getContext() is cast to Activity, which holds because getInstance builds the view with
        // an Activity.
        com.uzmap.pkg.uzcore.b uzCore = com.uzmap.pkg.uzcore.b
                .b((Activity) getContext());
        if (uzCore == null) {
            return;
        }
        // Falls back to h().id from the core object when neither connect nor setAppId supplied an
        // id.
        if (StringUtils.isEmpty(appId)) {
            appId = com.uzmap.pkg.uzcore.b
                    .b(getContext()).h().id;
        }
        String path = FileSystem2.getInstance().rootDirOf(appId)
                + "startInfo.txt";
        // Writes the text to startInfo.txt under that app's root directory, then calls g("") on
        // the core object.
        UZCoreUtil.writeString(path, startInfo, false);
        uzCore.g("");
    }

    public void setActive(boolean active) {
        // While either address is missing, the view is only enabled or disabled. With both set,
        // connected shows the tcp icon and disconnected shows the http icon.
        if (StringUtils.isEmpty(tcpAddress) || StringUtils.isEmpty(httpAddress)) {
            this.setEnabled(active);
        } else {
            if (active) {
                setIconPath(5000, tcpAddress);
            } else {
                setIconPath(5000, httpAddress);
            }
        }
    }

    private void snapToEdge(MotionEvent event, boolean isClick) {
        // Worked case: width 1080 and icon 96 give center 540 and rightBorder 984. Lifting at raw
        // x 700 docks right and sets x = 984 if the icon's left edge is short of it; lifting at
        // 300 docks left at x = 0.
        int center = metrics.widthPixels / 2;
        float x = event.getRawX();
        int location[] = new int[2];
        getLocationOnScreen(location);
        int left = location[0];
        int rightBorder = metrics.widthPixels - iconWidth;

        // A tap re-aligns to the side already in docked without changing it.
        if (isClick) {
            if (docked) {
                layoutParams.x = rightBorder;
            } else {
                layoutParams.x = 0;
            }
        } else {
            if (x >= center) {
                if (left < rightBorder) {
                    layoutParams.x = rightBorder;
                }
                docked = true;
            } else {
                if (left > 0) {
                    layoutParams.x = 0;
                }
                docked = false;
            }
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Receives DebugManager events. Status 1 is handled as connected; any other value is handled
     * as disconnected.
     */
    private DebugListener debugListener = new DebugListener() {
        @Override
        public void onNotify(int status, String host, String port) {
            if (1 == status) {
                notifyConnected(host, port);
            } else {
                notifyDisconnected(host, port);
            }
        }

        @Override
        public void onFinish(String appId) {
            // The string received here is written as the content of the start-info file.
            writeStartInfo(appId);
        }

        @Override
        public void onUrl(String url) {
            sendToApp(url);
        }

        @Override
        public void onStatus(String appId, int status) {
            // Only status is used, shown as the progress in a new or reused status dialog.
            showProgress(status);
        }

        @Override
        public void onUpdate(String path, int position, int total) {
            // The arguments are reordered: the manager's position becomes the progress, and total
            // stays total.
            updateStatus(path, total, position);
        }
    };

    public void connect(JsCallback callback, String id) {
        // Reads port and ips from the JavaScript call and keeps them for the IP fallback in
        // connectCallback.
        String port = callback.optString("port");
        JSONArray array = callback.optJSONArray("ips");
        this.ips = array;
        this.port = port;
        this.jsCallback = callback;

        setAppId(id);
        DebugManager.getInstance(callback.getContext()).setListener(debugListener);
        String url = DebugAddressStore.getInstance(callback.getContext()).getTcpAddress();
        // With no stored address and no IP list there is nothing to connect to, so JavaScript is
        // told connected=false at once.
        if (StringUtils.isEmpty(url) && array == null) {
            JsonWrapper data = new JsonWrapper();
            data.putBoolean("connected", false);
            callback.success(data.getJson(), false);
            return;
        }
        if (isConnected()) {
            // While connected, the stored address is parsed for the host and port reported below;
            // URI.getPort() returns -1 when no port is given, which is reported as "-1".
            URI uri = URI.create(url);
            String host = uri.getHost();
            String portString = "" + uri.getPort();
            boolean changed = false;
            if (array != null && array.length() > 0 && !StringUtils.isEmpty(this.port)) {
                for (int i = 0; i < array.length(); i++) {
                    String address = "ws://" + array.optString(i) + ":" + port;
                    changed = !StringUtils.isSameAddress(address, url);
                }
            }
            // On a change, the running connection is stopped and restarted on the first list
            // entry, or on the stored address when no list or port was given.
            if (changed) {
                DebugManager.getInstance(getContext()).stop();
                String address = DebugAddressStore.getInstance(callback.getContext()).getTcpAddress();
                if (array != null && array.length() > 0 && !StringUtils.isEmpty(port)) {
                    address = "ws://" + array.optString(0) + ":" + port;
                }
                saveTcpAddress(address);
                connectWithVersion();
            } else {
                JsonWrapper data = new JsonWrapper();
                data.put("ip", host);
                data.put("port", portString);
                data.putBoolean("connected", true);
                callback.success(data.getJson(), false);
            }
        } else {
            // Not connected: the first IP from the list wins over the stored address. With
            // neither, nothing is started and the callback gets no reply here.
            String address = DebugAddressStore.getInstance(callback.getContext()).getTcpAddress();
            if (array != null && array.length() > 0 && !StringUtils.isEmpty(port)) {
                address = "ws://" + array.optString(0) + ":" + port;
            }
            if (!StringUtils.isEmpty(address)) {
                saveTcpAddress(address);
                connectWithVersion();
            }
        }
    }

    /**
     * Unlike wifiListener, this does not install debugListener; it uses whatever listener
     * DebugManager already has, such as the one set by connect.
     */
    public void applyAddress(String url) {
        String firstAddress = DebugAddressStore.getInstance(getContext()).getTcpAddress();
        boolean isConnected = DebugManager.getInstance(getContext()).isAvailable();

        // Already connected to the same address
        if (url.equals(firstAddress) && isConnected) {
            ToastHelper.showMessage("WiFi调试已连接");
            return;
        }

        DebugAddressStore.getInstance(getContext()).saveTcpAddress(url);
        DebugManager.getInstance(getContext()).connect();
    }

    public final void sendMessage(int type, String info, String param) {
        // Logs are dropped, not queued, while no connection is available.
        boolean isConnected = DebugManager.getInstance(getContext()).isAvailable();
        if (isConnected) {
            DebugManager.getInstance(getContext()).sendLog(type, info, param);
        }
    }

    private void showProgress(int progress) {
        bringAppToFront();
        // Created and initialised once, then reused; updateStatus does nothing until this has run.
        if (statusDialog == null) {
            statusDialog = new StatusDialog(getContext());
            statusDialog.init();
        }
        // Clears the text and total, showing only the progress value.
        statusDialog.update("", 0, progress);
        statusDialog.show();
    }

    private void updateStatus(String info, int total, int progress) {
        if (statusDialog == null) {
            return;
        }
        statusDialog.update(info, total, progress);
    }

    private void notifyDisconnected(String host, String port) {
        final String finalHost = host;
        final String finalPort = port;
        MainThread.postToMain(new Runnable() {
            @Override
            public void run() {
                setActive(false);
                if (connectCallback != null) {
                    connectCallback.onConnectChanged(
                            0,
                            finalHost,
                            finalPort);
                }
            }
        });
    }

    public static interface ConnectCallback {
        public void onConnectChanged(int status, String ip, String port);
    }
}
