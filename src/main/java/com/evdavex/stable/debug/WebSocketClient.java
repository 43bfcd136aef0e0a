package com.evdavex.stable.debug;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The socket to the WiFi debug server, over Java-WebSocket.
 */
class WebSocketClient {

    interface WebSocketListener {
        void onOpen();

        void onMessage(String message);

        void onError(Exception ex);

        void onClose(int code, String reason, boolean remote);
    }

    private final org.java_websocket.client.WebSocketClient client;
    private WebSocketListener listener;

    WebSocketClient(URI uri) {
        client = new org.java_websocket.client.WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                if (listener != null) {
                    listener.onOpen();
                }
            }

            @Override
            public void onMessage(String message) {
                if (listener != null) {
                    listener.onMessage(message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (listener != null) {
                    listener.onClose(code, reason, remote);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (listener != null) {
                    listener.onError(ex);
                }
            }
        };
    }

    void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    void connect() {
        client.connect();
    }

    void send(String text) {
        client.send(text);
    }

    void close() {
        client.close();
    }
}
