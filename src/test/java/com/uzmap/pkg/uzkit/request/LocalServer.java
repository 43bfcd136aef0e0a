package com.uzmap.pkg.uzkit.request;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * An HTTP server on 127.0.0.1 for the tests: each path answers through its handler, and every
 * request is kept as "METHOD path body".
 */
public class LocalServer {
    public interface Answer {
        void handle(HttpExchange ex, byte[] body) throws Exception;
    }

    private final HttpServer server;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public LocalServer on(String path, final Answer answer) {
        server.createContext(path, ex -> {
            byte[] body = read(ex.getRequestBody());
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + new String(body, "UTF-8"));
            try {
                answer.handle(ex, body);
            } catch (Exception e) {
                ex.close();
            }
        });
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int count(String path) {
        int n = 0;
        for (String r : requests) {
            n += r.contains(" " + path + " ") ? 1 : 0;
        }
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    public static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
