/*
 * Turns WebSocketClient callbacks into script events on the object that stands for the socket in
 * the runtime's object store. Each callback builds a new data object and fires one event. The
 * events are "$open", "$close" with code, reason and wasClean, "$error" with the exception
 * message, and "$message" for both text and binary frames.
 */
package com.evdavex.stable.websocket;

import com.evdavex.stable.bridge.JsObject;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.script.V8BufferUtils;

import java.nio.ByteBuffer;

class SocketEventBridge implements WebSocketClient.WebSocketListener {
    WebSocketClient socket;
    private ScriptObject emitter;
    private ModuleContext runtime;

    SocketEventBridge(WebSocketClient socket, ModuleContext runtime) {
        this.socket = socket;
        // The emitter is looked up once here, so every event goes to the object the socket was
        // registered as when this bridge was built.
        this.emitter = runtime.getObjectStore().typeOf(socket);
        this.runtime = runtime;
    }

    @Override
    public void onOpen() {
        JsObject data = new JsObject();
        emitter.fireEvent("$open", data);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        JsObject data = new JsObject();
        data.put("code", code);
        data.put("reason", reason);
        // wasClean is false when no close frame was exchanged: a connection that never opened
        // (negative codes), an abnormal closure (1006) or a TLS failure (1015).
        data.put("wasClean", code >= 1000 && code != 1006 && code != 1015);
        emitter.fireEvent("$close", data);
    }

    @Override
    public void onError(Exception ex) {
        JsObject data = new JsObject();
        data.put("msg", ex.getMessage());
        emitter.fireEvent("$error", data);
    }

    @Override
    public void onMessage(String message) {
        JsObject data = new JsObject();
        data.put("data", message);
        emitter.fireEvent("$message", data);
    }

    @Override
    public void onBinaryMessage(ByteBuffer byteBuffer) {
        JsObject data = new JsObject();
        // Binary frames become a script ArrayBuffer through the runtime, so text and binary
        // messages share the data key.
        data.put("data", V8BufferUtils.toV8ArrayBuffer(byteBuffer, runtime));
        emitter.fireEvent("$message", data);
    }


}
