package com.evdavex.stable.websocket;

import static org.junit.Assert.assertEquals;

import com.evdavex.stable.NativePageRun;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Echoes text as "echo:" + text and binary frames reversed; "bye" makes it close with 4000,
   * "drop" makes it drop the connection without a close frame.
   */
  private final List<String> serverLog = new CopyOnWriteArrayList<>();
  private final CountDownLatch started = new CountDownLatch(1);
  private final WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
      serverLog.add(code + ":" + reason);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
      if (message.equals("bye")) {
        conn.close(4000, "done");
      } else if (message.equals("drop")) {
        conn.closeConnection(1006, "");
      } else {
        conn.send("echo:" + message);
      }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
      byte[] bytes = new byte[message.remaining()];
      for (int i = bytes.length - 1; i >= 0; i--) {
        bytes[i] = message.get();
      }
      conn.send(bytes);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
      started.countDown();
    }
  };

  @Before
  public void startServer() throws InterruptedException {
    server.setReuseAddr(true);
    server.start();
    started.await(5, TimeUnit.SECONDS);
  }

  @After
  public void stopServer() throws InterruptedException {
    server.stop(1000);
  }

  private static Object waitFor(NativePageRun page, String script, Object expected) throws InterruptedException {
    Object value = null;
    for (int i = 0; i < 250 && !expected.equals(value = page.eval(script)); i++) {
      page.idle(10);
      Thread.sleep(20);
    }
    return value;
  }

  @Test
  public void sendReceiveAndCloseFromEitherSide() throws Exception {
    String url = "ws://127.0.0.1:" + server.getPort() + "/chat";
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var got = {a: [], b: []};\n"
            + "function socket(name) {\n"
            + "  this[name] = {\n"
            + "    $open: function () { got[name].push('open'); },\n"
            + "    $message: function (e) {\n"
            + "      got[name].push(typeof e.data == 'string' ? e.data : 'bytes ' + [].slice.call(new Uint8Array(e.data)).join('.'));\n"
            + "    },\n"
            + "    $close: function (e) { got[name].push('close ' + e.code + ' ' + e.reason + ' ' + e.wasClean); },\n"
            + "    $error: function (e) { got[name].push('error'); }\n"
            + "  };\n"
            + "  avm.E(name, 'create', {type: '$websocket', props: {url: '" + url + "'}});\n"
            + "  Object.keys(this[name]).forEach(function (e) { avm.E(name, 'addEvent', {name: e}); });\n"
            + "}\n"
            + "function send(name, data) { avm.E(name, 'invoke', {method: 'send', args: {data: data}}); }\n"
            + "socket('a');\n"
            + "socket('b');\n");
    assertEquals("open,open", waitFor(page, "got.a.join() + ',' + got.b.join()", "open,open"));
    page.eval("send('a', 'hi'); send('a', new Uint8Array([1, 2, 3]).buffer)");
    assertEquals("open,echo:hi,bytes 3.2.1",
        waitFor(page, "got.a.join()", "open,echo:hi,bytes 3.2.1"));

    page.eval("send('a', 'bye'); avm.E('b', 'invoke', {method: 'close', args: {code: 4001, reason: 'leaving'}})");
    assertEquals("open,echo:hi,bytes 3.2.1,close 4000 done true",
        waitFor(page, "got.a.join()", "open,echo:hi,bytes 3.2.1,close 4000 done true"));
    assertEquals("open,close 4001 leaving true",
        waitFor(page, "got.b.join()", "open,close 4001 leaving true"));
    for (int i = 0; i < 100 && serverLog.size() < 2; i++) {
      Thread.sleep(20);
    }
    assertEquals("[4000:done, 4001:leaving]", new TreeSet<>(serverLog).toString());
  }

  @Test
  public void aRefusedConnectionReportsAnErrorThenTheClose() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = free.getLocalPort();
    }
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var s = {\n"
            + "  $open: function () { got.push('open'); },\n"
            + "  $error: function (e) { got.push('error'); },\n"
            + "  $close: function (e) { got.push('close ' + e.wasClean); }\n"
            + "};\n"
            + "avm.E('s', 'create', {type: '$websocket', props: {url: 'ws://127.0.0.1:" + port + "'}});\n"
            + "Object.keys(s).forEach(function (e) { avm.E('s', 'addEvent', {name: e}); });\n");
    assertEquals("error,close false", waitFor(page, "got.join()", "error,close false"));
  }

  @Test
  public void aDroppedConnectionClosesUnclean() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var s = {\n"
            + "  $open: function () { got.push('open'); },\n"
            + "  $close: function (e) { got.push('close ' + e.code + ' ' + e.wasClean); }\n"
            + "};\n"
            + "avm.E('s', 'create', {type: '$websocket', props: {url: 'ws://127.0.0.1:" + server.getPort() + "'}});\n"
            + "Object.keys(s).forEach(function (e) { avm.E('s', 'addEvent', {name: e}); });\n");
    assertEquals("open", waitFor(page, "got.join()", "open"));
    page.eval("avm.E('s', 'invoke', {method: 'send', args: {data: 'drop'}})");
    assertEquals("open,close 1006 false", waitFor(page, "got.join()", "open,close 1006 false"));
  }
}
