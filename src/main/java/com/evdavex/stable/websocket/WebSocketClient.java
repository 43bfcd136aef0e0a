/*
 * A WebSocket client that validates and converts its URL, sends script values as text or binary
 * data and forwards each connection callback to a single WebSocketListener. Each callback reads
 * the listener into a local and skips the call when it is null, so once release clears the
 * listener, later callbacks are dropped. Closing defaults to code 1000, and SSL configuration is
 * passed to the base class only on API 24 and later.
 */
package com.evdavex.stable.websocket;

import android.os.Build;

import com.evdavex.stable.script.V8BufferUtils;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.wsclient.BaseWebSocketClient;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.utils.ArrayBuffer;

import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLParameters;

public class WebSocketClient extends BaseWebSocketClient {

    WebSocketClient(URI link, ProtocolDraft protocolDraft) {
        super(link, protocolDraft);
    }


    public static WebSocketClient create(String link, String[] protocols) {
        if (StringUtils.isEmpty(link)) {
            // An empty or null URL fails here, before any URI parsing.
            throw new NullPointerException("WebSocket url is null.");
        }
        // The URI conversion is told whether the device runs below API 24.
        URI uri = PathUtils.toWebSocketUri(URI.create(link), Build.VERSION.SDK_INT < Build.VERSION_CODES.N);
        ProtocolDraft protocolDraft = new ProtocolDraft(protocols);
        return new WebSocketClient(uri, protocolDraft);
    }


    final void clearListener() {
        this.listener = null;
    }

    /**
     * 连接websocket服务
     */
    void connectInternal() throws Exception {
        super.connect();
    }


    /**
     * 关闭websocket
     */
    final void closeSocket(int closeCode, String reason0) throws Exception {
        if (closeCode == -1) {
            // 1000: 正常关闭
            closeCode = 1000;
        }
        // Without a reason, only the code is passed on.
        if (reason0 == null) {
            super.close(closeCode);
        } else {
            super.close(closeCode, reason0);
        }
    }

    final void release() {
        // After this the listener is null, so any callback that arrives later is dropped.
        super.disconnect();
        clearListener();
    }

    final void sendData(Object data) {
        // A null payload sends nothing and raises no error.
        if (data == null) {
            return;
        }
        if (data instanceof ArrayBuffer) {
            // a script ArrayBuffer reaches the arguments as the binding's ArrayBuffer wrapper
            data = ((ArrayBuffer) data).getV8ArrayBuffer();
        }
        // Strings are sent through the string overload and array buffers as their bytes; any other
        // type throws, and WebSocketModule catches and logs that.
        if (data instanceof String) {
            super.send(((String) data));
        } else if (data instanceof V8ArrayBuffer) {
            byte[] bytes = V8BufferUtils.toBytes((V8ArrayBuffer) data);
            super.send(bytes);
        } else {
            throw new UnsupportedOperationException("unsupport data " + data);
        }
    }

    @Override
    public void onHandshakeReceived(ClientHandshake request, ServerHandshake response) {
        super.onHandshakeReceived(request, response);
    }

    @Override
    public void onHandshakeSent(ClientHandshake request, ServerHandshake response) {
        super.onHandshakeSent(request, response);
    }

    @Override
    public void onOpen(ServerHandshake handshakeInfo) {
        // Copying the field to a local keeps the null check and the call on the same reference
        // even if the listener is cleared in between; the other callbacks follow the same pattern.
        WebSocketListener listener = this.listener;
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public void onMessage(String message) {
        WebSocketListener listener = this.listener;
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        WebSocketListener listener = this.listener;
        if (listener != null) {
            listener.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        WebSocketListener listener = this.listener;
        if (listener != null) {
            listener.onError(ex);
        }
    }

    @Override
    public void onBinaryMessage(ByteBuffer byteBuffer) {
        WebSocketListener listener = this.listener;
        if (listener != null) {
            listener.onBinaryMessage(byteBuffer);
        }
    }

    @Override
    protected void configureSsl(SSLParameters sslParameters) {
        // Below API 24, the parameters are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.configureSsl(sslParameters);
        }
    }

    private WebSocketListener listener;


    final void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    public interface WebSocketListener {
        void onOpen();

        void onClose(int code, String reason, boolean remote);

        void onError(Exception ex);

        void onMessage(String message);

        void onBinaryMessage(ByteBuffer byteBuffer);
    }


}
