package com.evdavex.stable.websocket;

import com.evdavex.stable.bridge.JsObject;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.script.V8BufferUtils;

import java.nio.ByteBuffer;

/**
 * Turns socket callbacks into script events on the wrapped socket object: $open, $close, $error
 * and $message.
 */
class SocketEventBridge implements WebSocketClient.WebSocketListener {
    WebSocketClient socket;
    private ScriptObject emitter;
    private ModuleContext runtime;

    SocketEventBridge(WebSocketClient socket, ModuleContext runtime) {
        this.socket = socket;
        this.emitter = runtime.getBridge().wrap(socket);
        this.runtime = runtime;
    }

    @Override
    public void onOpen() {
        JsObject data = new JsObject();
        emitter.dispatch("$open", data);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        JsObject data = new JsObject();
        data.set("code", code);
        data.set("reason", reason);
        // wasClean carries the remote flag, so it is true when the close came from the server
        // side.
        data.set("wasClean", remote);
        emitter.dispatch("$close", data);
    }

    @Override
    public void onError(Exception ex) {
        JsObject data = new JsObject();
        // getMessage may be null, so msg can be null.
        data.set("msg", ex.getMessage());
        emitter.dispatch("$error", data);
    }

    @Override
    public void onMessage(String message) {
        JsObject data = new JsObject();
        data.set("data", message);
        emitter.dispatch("$message", data);
    }

    @Override
    public void onBinaryMessage(ByteBuffer byteBuffer) {
        JsObject data = new JsObject();
        // Binary frames are copied into a V8ArrayBuffer owned by this runtime and are sent under
        // the same $message event as text.
        data.set("data", V8BufferUtils.toV8ArrayBuffer(byteBuffer, runtime));
        emitter.dispatch("$message", data);
    }


}
