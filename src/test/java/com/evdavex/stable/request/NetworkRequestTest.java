package com.evdavex.stable.request;

import static com.uzmap.pkg.uzkit.request.LocalServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.network.Request2;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.LocalServer;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The request stack under the engine's client: retries by policy, the response cache (fresh hits,
 * 304 revalidation, the stale entry on errors) and RequestResult's error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Engine.context();
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HttpResult run(String url, boolean cache) throws Exception {
        Request request = new Request(Request2.Method.GET, url);
        request.setShouldCache(cache);
        final BlockingQueue<HttpResult> done = new LinkedBlockingQueue<>();
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                done.add(result);
            }
        });
        APICloudHttpClient.instance().request(request);
        HttpResult result = done.poll(20, TimeUnit.SECONDS);
        assertNotNull("no result for " + url, result);
        return result;
    }

    @Test
    public void serverErrorsAreRetriedByPolicyAndCoded() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        server.on("/flaky", (ex, b) -> reply(ex, calls.incrementAndGet() == 1 ? 503 : 200, "text/plain", "ok".getBytes()));
        server.on("/down", (ex, b) -> reply(ex, 500, "text/plain", "boom".getBytes()));
        server.on("/private", (ex, b) -> reply(ex, 401, "text/plain", "who".getBytes()));
        server.on("/gone", (ex, b) -> reply(ex, 404, "text/plain", "gone".getBytes()));

        HttpResult flaky = run(server.url("/flaky"), false);
        assertTrue(flaky.getDes(), flaky.success());
        assertEquals("ok", flaky.data);
        assertEquals(2, server.count("/flaky"));

        HttpResult down = run(server.url("/down"), false);
        assertEquals(4, down.getErrorType());
        assertEquals(500, down.statusCode);
        assertEquals("boom", down.data);
        assertEquals(2, server.count("/down"));

        assertEquals(6, run(server.url("/private"), false).getErrorType());
        assertEquals(4, run(server.url("/gone"), false).getErrorType());
        assertEquals(1, server.count("/gone"));

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals(2, run("http://127.0.0.1:" + closed + "/x", false).getErrorType());
    }

    @Test
    public void cachedResponsesAreReusedRevalidatedAndServedOnErrors() throws Exception {
        final AtomicInteger fresh = new AtomicInteger();
        server.on("/fresh", (ex, b) -> {
            ex.getResponseHeaders().set("Cache-Control", "max-age=60");
            reply(ex, 200, "text/plain", ("fresh-" + fresh.incrementAndGet()).getBytes());
        });
        final List<String> tags = new CopyOnWriteArrayList<>();
        final AtomicInteger tagged = new AtomicInteger();
        server.on("/tagged", (ex, b) -> {
            tags.add(String.valueOf(ex.getRequestHeaders().getFirst("If-None-Match")));
            if (tagged.incrementAndGet() >= 3) {
                reply(ex, 500, "text/plain", "down".getBytes());
                return;
            }
            ex.getResponseHeaders().set("ETag", "\"v1\"");
            ex.getResponseHeaders().set("Cache-Control", "max-age=0");
            if ("\"v1\"".equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                reply(ex, 304, null, null);
            } else {
                reply(ex, 200, "text/plain", "tagged body".getBytes());
            }
        });

        assertEquals("fresh-1", run(server.url("/fresh"), true).data);
        assertEquals("fresh-1", run(server.url("/fresh"), true).data);
        assertEquals(1, server.count("/fresh"));
        assertEquals("fresh-2", run(server.url("/fresh"), false).data);

        HttpResult first = run(server.url("/tagged"), true);
        assertEquals(200, first.statusCode);
        Thread.sleep(20); // max-age=0: stale from the next millisecond on
        HttpResult second = run(server.url("/tagged"), true);
        assertEquals(304, second.statusCode);
        assertEquals("tagged body", second.data);
        assertEquals("\"v1\"", tags.get(1));
        Thread.sleep(20);
        HttpResult third = run(server.url("/tagged"), true);
        assertTrue(third.success());
        assertEquals(304, third.statusCode);
        assertEquals("tagged body", third.data);
    }
}
