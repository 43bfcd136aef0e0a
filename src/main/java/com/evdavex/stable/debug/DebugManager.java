/*
 * Keeps a WebSocket link to a remote debug server at the TCP address saved in DebugAddressStore
 * and acts on the JSON commands it receives. When the socket opens, the manager marks itself
 * available, starts a 10-second heartbeat on the main-thread handler and reports device details;
 * errors and closes clear availability and stop the heartbeat. Command 1 requests an app's files
 * with its saved sync time, 3 starts a DebugSession whose callbacks are relayed to the
 * DebugListener, 6 turns a path into a preview URL, and 7 stores a new HTTP address. While a
 * session runs, the busy flag makes handleMessage drop every message.
 */
package com.evdavex.stable.debug;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import com.evdavex.stable.util.JsonWrapper;

import java.net.URI;
import java.util.Hashtable;

public class DebugManager {

    /**
     * Maps android.util.Log priorities to the level names sent in command 8; only INFO, WARN,
     * ERROR and DEBUG are present, so other levels look up null.
     */
    static final Hashtable<Integer, String> levelNames;

    /**
     * Created on the first getInstance call, which keeps that Context; later Contexts are ignored.
     */
    private static DebugManager instance;

    /**
     * Bound to the main looper, so heartbeats and preview URL callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DebugListener listener;

    private DebugAddressStore settings;

    private Context context;

    /**
     * onStatus and onFinish report the appId stored by the latest command 1, and onFinish releases
     * the busy flag set when the session started.
     */
    private DebugSession.DebugSessionListener sessionListener = new DebugSession.DebugSessionListener() {

        @Override
        public void onStatus(int status) {
            if (listener != null) {
                listener.onStatus(appId, status);
            }
        }

        @Override
        public void onUpdate(String path, int position, int totalCount) {
            if (listener != null) {
                listener.onUpdate(path, position, totalCount);
            }
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish(appId);
            }
            clearBusy();
        }

    };

    /**
     * Each run sends command 4 and schedules itself again 10 seconds later through ping(true).
     */
    private Runnable pongRunnable = new Runnable() {

        @Override
        public void run() {
            ping(true);
        }

    };

    private Runnable reconnectRunnable = new Runnable() {

        @Override
        public void run() {
            onPong(true);
        }

    };
    private WebSocketClient socket;

    /**
     * Turns socket events into listener status codes: 1 on open, 2 on error, 0 on close.
     */
    private WebSocketClient.WebSocketListener socketListener = new WebSocketClient.WebSocketListener() {

        @Override
        public void onOpen() {
            // setAvailable must come before notifyStatus(1), because notifyStatus then calls
            // sendDeviceInfo, which returns early unless available is true.
            setAvailable(true);
            notifyStatus(1);
        }

        @Override
        public void onMessage(String message) {
            handleMessage(message);
        }

        @Override
        public void onError(Exception ex) {
            setAvailable(false);
            notifyStatus(2);
            DebugUtils.logException(ex);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            setAvailable(false);
            notifyStatus(0);
        }

    };

    private String token;
    private String secret;
    private boolean appIdCheck;

    /**
     * Set by command 1; keepAlive saves sync times under it and the session listener reports it.
     */
    private String appId;

    private boolean available;
    /**
     * True while a DebugSession runs; notifyStatus and the session's onFinish clear it.
     */
    private boolean busy;

    private String host;
    private String port;

    static {
        levelNames = new Hashtable<Integer, String>();
        levelNames.put(Log.INFO, "normal");
        levelNames.put(Log.WARN, "warn");
        levelNames.put(Log.ERROR, "error");
        levelNames.put(Log.DEBUG, "debug");
    }

    private DebugManager(Context context) {
        super();
        this.context = context;
        this.settings = DebugAddressStore.getInstance(context);
        // Registering here makes DebugLogger forward lines to sendLog, which still drops them
        // until the socket opens.
        DebugLogger.getInstance().setDebugger(this);
    }

    /**
     * Cancels the pending heartbeat after discarding the socket, so no command 4 is sent on the
     * closed link.
     */
    private void disconnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        ping(false);
    }

    private boolean isBusy() {
        return busy;
    }

    private void clearBusy() {
        this.busy = false;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isUpdateAll() {
        return appIdCheck;
    }

    /**
     * Command 9 carries OS release, manufacturer, model and build fingerprint; notifyStatus sends
     * it after every successful open.
     */
    public void sendDeviceInfo() {
        if (!isAvailable()) {
            return;
        }

        JsonWrapper json = new JsonWrapper();
        json.putInt("command", 9);
        json.put("os", "Android");
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("product", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
        json.put("fingerprint", Build.FINGERPRINT);
        send(json.toString());
    }

    /**
     * Ignored while connected; otherwise opens a fresh socket from the saved address.
     */
    public void start() {
        if (isAvailable()) {
            return;
        }

        onPong(true);
        connect();
    }

    public void stop() {
        disconnect();
    }

    /**
     * Does nothing when no TCP address is saved; a malformed one makes URI.create throw
     * IllegalArgumentException to the caller.
     */
    public void connect() {
        String tcpAddress = settings.getTcpAddress();
        if (DebugUtils.isEmpty(tcpAddress)) {
            return;
        }

        URI url = URI.create(tcpAddress);
        host = url.getHost();
        port = url.getPort() + "";

        socket = new WebSocketClient(url);
        socket.setListener(socketListener);

        socket.connect();
    }

    private void handleMessage(String message) {
        if (isBusy()) {
            return;
        }

        // A message that fails to parse leaves command at 0 and is rejected below, as are codes
        // outside 1 to 7; codes 2, 4 and 5 pass that check but match no case.
        final RemoteCommand command = new RemoteCommand(message);
        if (command.isInvalidCommand()) {
            return;
        }

        switch (command.command) {
            case 1:
                String appId = command.getAppId();
                if (isAllowedAppId(appId)) {
                    requestApp(appId, command.isUpdateAll());
                }
                break;
            case 3:
                // Without a listener no session starts, so busy is never set.
                if (listener == null) {
                    return;
                }

                // Set before the session starts, so messages arriving during the transfer are
                // dropped.
                markBusy();

                DebugSession session = new DebugSession(this);
                session.setAddress(settings.getHttpAddress());
                session.setList(command.getList());
                session.setTimestamp(command.getTimestamp());
                session.setListener(sessionListener);
                session.start();
                break;
            case 6:
                String appIdForPreview = command.getAppId();
                if (!isAllowedAppId(appIdForPreview)) {
                    return;
                }

                String path = command.getPath();
                if (DebugUtils.isEmpty(path)) {
                    return;
                }

                path = DebugUtils.toJsPaths(path)[0];
                final String url = settings.getHttpAddress() + (path.startsWith("/") ? "" : "/") + path;
                // Posted with no delay, and listener is read again when the runnable runs.
                post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onUrl(url);
                        }
                    }

                }, 0);
                break;
            case 7:
                String httpPort = command.getPort();
                String httpAddress = "http://" + host + ":" + httpPort;
                settings.saveHttpAddress(httpAddress);
                break;
        }
    }

    public static DebugManager getInstance(Context context) {
        if (instance == null) {
            instance = new DebugManager(context);
        }
        return instance;
    }

    public void setListener(DebugListener listener) {
        this.listener = listener;
    }

    /**
     * A duration of zero or less queues the event for the next loop turn; a positive one delays it
     * by that many milliseconds.
     */
    public void post(Runnable event, long duration) {
        if (duration <= 0) {
            handler.post(event);
        } else {
            handler.postDelayed(event, duration);
        }
    }

    public void cancel(Runnable event) {
        handler.removeCallbacks(event);
    }

    /**
     * true sends a heartbeat at once and schedules the next; false cancels the pending one.
     */
    private synchronized void setAvailable(boolean available) {
        this.available = available;
        if (available) {
            ping(true);
        } else {
            ping(false);
        }

        DebugUtils.logDebug("DebugJob :: setAvailable: " + this.available);
    }

    /**
     * With appIdCheck true, isAllowedAppId accepts only an appid equal to token.
     */
    public void setConfig(boolean appIdCheck, String token, String secret) {
        this.token = token;
        this.appIdCheck = appIdCheck;
        this.secret = secret;
    }

    /**
     * Empty ids are always rejected; with appIdCheck off, any non-empty id passes. With it on,
     * "A1" passes only when token is "A1".
     */
    private boolean isAllowedAppId(String appId) {
        if (DebugUtils.isEmpty(appId)) {
            return false;
        }

        if (!isUpdateAll()) {
            return true;
        }

        return token != null && token.equals(appId);
    }

    /**
     * Any exception is printed and reported as status 2, the code onError uses. notifyStatus also
     * clears busy.
     */
    private void send(String command) {
        try {
            socket.send(command);
        } catch (Exception e) {
            e.printStackTrace();
            notifyStatus(2);
        }
    }

    /**
     * Every status change clears busy, so an error or close during a session lets messages through
     * again.
     */
    private void notifyStatus(int status) {
        if (listener != null) {
            listener.onNotify(status, host, port);
        }

        clearBusy();

        if (1 == status) {
            sendDeviceInfo();
        }
    }

    private void markBusy() {
        busy = true;
    }

    private void requestApp(String appId, boolean updateAll) {
        // Stored before sending; keepAlive and the session listener read this field afterwards.
        this.appId = appId;
        JsonWrapper json = new JsonWrapper();
        json.putInt("command", 2);
        json.put("appid", appId);
        long lastTime = settings.getLastTime(this.appId);
        // Request everything when forced or when no local files exist yet
        if (updateAll) {
            lastTime = 0;
        } else if (!DebugUtils.hasFiles(this.appId)) {
            lastTime = 0;
        }

        json.putLong("timestamp", lastTime);

        send(json.toString());
    }

    /**
     * Lines sent while no socket is open are dropped, not buffered. Log.WARN is sent as level
     * "warn".
     */
    public void sendLog(int level, String app, String content) {
        if (!isAvailable()) {
            return;
        }

        JsonWrapper json = new JsonWrapper();
        json.putInt("command", 8);
        json.put("level", levelNames.get(level));
        json.put("tag", app);
        json.put("content", content);
        send(json.toString());
    }

    /**
     * Non-positive times are ignored. A positive one becomes the timestamp the next unforced
     * command 1 for this app sends.
     */
    void keepAlive(long runTime) {
        if (runTime > 0) {
            settings.setLastTime(appId, runTime);
        }
    }

    // Sends a heartbeat and reschedules itself until stopped
    private void ping(boolean ping) {
        if (!ping) {
            cancel(pongRunnable);
            return;
        }

        JsonWrapper json = new JsonWrapper();
        json.putInt("command", 4);
        send(json.toString());

        // 10 × 1000 ms gives a 10000 ms gap between heartbeats.
        post(pongRunnable, 10 * DateUtils.SECOND_IN_MILLIS);
        DebugUtils.logDebug(" DebugJob pongPong .....");
    }

    private void onPong(boolean pong) {}

    public final void onEvent(String id, String params, String options) {}

}
