/*
 * Stand-in for the WiFi sync tool that debug.DebugManager connects to (the address the user types
 * in debug.WifiSyncDialog, ws://<this machine>:<port>). Not the real tool, which commands devices
 * and serves a project: a plain WebSocket server that sends each device that connects the command
 * it was given and records every answer (heartbeats, logs, device info, app requests).
 * Run: the README's command, standin.WifiSyncServer <port> '<command json>'; answers are printed.
 */
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiSyncServer extends WebSocketServer {
    private final String command;
    /** What the devices sent, in order. */
    public final List<String> answers = new CopyOnWriteArrayList<>();

    public WifiSyncServer(int port, String command) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.command = command;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (command != null) {
            conn.send(command);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        answers.add(message);
        System.out.println("device: " + message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("sync tool: " + ex);
    }

    @Override
    public void onStart() {
    }

    public static void main(String[] args) {
        new WifiSyncServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null).start();
    }
}
