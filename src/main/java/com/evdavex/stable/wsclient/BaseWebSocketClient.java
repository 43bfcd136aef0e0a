package com.evdavex.stable.wsclient;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLParameters;

/**
 * The Java-WebSocket client under the names the engine's socket uses: binary frames, SSL set-up
 * and the handshake steps get their own hooks, and disconnect leaves with "going away".
 */
public abstract class BaseWebSocketClient extends WebSocketClient {

    public BaseWebSocketClient(URI uri, Draft draft) {
        super(uri, draft);
    }

    public void disconnect() {
        close(CloseFrame.GOING_AWAY);
    }

    public void onHandshakeReceived(ClientHandshake request, ServerHandshake response) {
    }

    public void onHandshakeSent(ClientHandshake request, ServerHandshake response) {
    }

    public abstract void onBinaryMessage(ByteBuffer byteBuffer);

    protected void configureSsl(SSLParameters sslParameters) {
        super.onSetSSLParameters(sslParameters);
    }

    @Override
    public final void onMessage(ByteBuffer bytes) {
        onBinaryMessage(bytes);
    }

    @Override
    protected final void onSetSSLParameters(SSLParameters sslParameters) {
        configureSsl(sslParameters);
    }

    @Override
    public void onWebsocketHandshakeReceivedAsClient(WebSocket conn, ClientHandshake request,
            ServerHandshake response) throws InvalidDataException {
        super.onWebsocketHandshakeReceivedAsClient(conn, request, response);
        onHandshakeReceived(request, response);
    }

    @Override
    public void onWebsocketHandshakeSentAsClient(WebSocket conn, ClientHandshake request)
            throws InvalidDataException {
        super.onWebsocketHandshakeSentAsClient(conn, request);
        onHandshakeSent(request, null);
    }
}
