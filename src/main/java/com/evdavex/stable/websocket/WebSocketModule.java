/*
 * Exposes WebSocketClient to script as the "$websocket" binding. create builds a client from the
 * url and protocols properties and schedules the connection on the host instead of opening it
 * inline. bindView attaches a SocketEventBridge so that socket callbacks become script events,
 * callMethod handles "close" and "send", and detachView releases the client. Each socket operation
 * is wrapped, so a failure is printed and reported to the host logger as a ScriptError instead of
 * being thrown to the caller.
 */
package com.evdavex.stable.websocket;

import com.evdavex.stable.binding.BaseBinder;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.script.ScriptError;
import com.evdavex.stable.util.ListUtils;

import java.util.List;

public class WebSocketModule extends BaseBinder<WebSocketClient> {
    public WebSocketModule(ModuleContext runtime) {
        super(runtime);
    }

    @Override
    public void bindView(String id, WebSocketClient o) {
        o.setListener(new SocketEventBridge(o, getHost()));
    }

    @Override
    public String getName() {
        return "$websocket";
    }

    @Override
    public Object callMethod(WebSocketClient webSocket, String method, JsonMap args, JsEmitter callback) {
        // Unknown method names do nothing, and every call returns null.
        switch (method) {
            case "close":
                // A missing code becomes -1, which closeSocket turns into 1000.
                closeSocket(webSocket, args.getInteger("code", -1), args.getString("reason"));
                break;
            case "send":
                sendData(webSocket, args.getObject("data"));
                break;
        }
        return null;
    }

    @Override
    public void detachView(WebSocketClient webSocket) {
        webSocket.release();
    }

    @Override
    public WebSocketClient create(String id, JsonMap obj) {
        String link = obj.getString("url");
        // A missing protocols list becomes an empty array.
        List<String> protocols = obj.getList("protocols", String.class);
        WebSocketClient socket = WebSocketClient.create(link, protocols != null ? ListUtils.toStringArray(protocols) : new String[0]);
        // The connection is posted with zero delay, so create returns the client before the
        // connection starts.
        getHost().postDelayed(new Runnable() {
            @Override
            public void run() {
                openConnection(socket);
            }
        }, 0L);
        return socket;
    }


    private void sendData(WebSocketClient socket, Object data) {
        try {
            socket.sendData(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            getHost().getLogger().onError(ScriptError.fromMessageAndCause("WebSocket send data aborted.", ex));
        }
    }

    private void closeSocket(WebSocketClient socket, int code, String reason) {
        try {
            socket.closeSocket(code, reason);
        } catch (Exception ex) {
            ex.printStackTrace();
            getHost().getLogger().onError(ScriptError.fromMessageAndCause("WebSocket close error.", ex));
        }
    }

    private void openConnection(WebSocketClient socket) {
        try {
            socket.connectInternal();
        } catch (Exception ex) {
            ex.printStackTrace();
            getHost().getLogger().onError(ScriptError.fromMessageAndCause("WebSocket openConnect aborted.", ex));
        }
    }
}
