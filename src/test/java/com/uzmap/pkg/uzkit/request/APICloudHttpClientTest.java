package com.uzmap.pkg.uzkit.request;

import static com.uzmap.pkg.uzkit.request.LocalServer.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.host.ModuleHost;
import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.module2.ApiInvocation;
import com.evdavex.stable.module2.ModuleDispatcher;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class APICloudHttpClientTest {
    private Application app;
    private LocalServer server;

    /** The page side of an API call: what its callback is handed (ret, err). */
    static class Page implements ModuleDelegate {
        final BlockingQueue<String[]> results = new LinkedBlockingQueue<>();

        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        public String makeRealPath(String path) {
            return path;
        }

        public void onResult(UZModuleContext call, String ret, String err, boolean isString, boolean finished) {
            results.add(new String[]{ret, err});
        }

        String[] next() throws InterruptedException {
            String[] r = results.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer reached the page", r);
            return r;
        }
    }

    private final ModuleHost window = new ModuleHost() {
        public UZWidgetInfo getWidgetInfo() {
            UZWidgetInfo info = new UZWidgetInfo();
            info.id = "A0000000000001";
            return info;
        }

        public Context context() {
            return app;
        }

        public Activity activity() {
            return null;
        }

        public void sendMessage(int what, String args) {
        }

        public void runOnUiThreadDelay(Runnable action, long delayMillis) {
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Engine.context();
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void call(ModuleDispatcher modules, Page page, JSONObject args) throws Exception {
        modules.dispatch(new ApiInvocation(args.put("apiMethodName", "request").toString(), page));
    }

    private static Response execute(RequestParam param, final List<Integer> progress) throws Exception {
        final BlockingQueue<Response> done = new LinkedBlockingQueue<>();
        APICloudHttpClient.instance().execute(param, new ProgressListener() {
            public void onProgress(int percent, JSONObject info) {
                progress.add(percent);
            }

            public void onResult(Response result) {
                done.add(result);
            }
        });
        Response r = done.poll(20, TimeUnit.SECONDS);
        assertNotNull("no response", r);
        return r;
    }

    @Test
    public void pageRequestSendsMethodHeadersAndValuesAndGetsJson() throws Exception {
        server.on("/api", (ex, body) -> reply(ex, 200, "application/json", new JSONObject()
                .put("method", ex.getRequestMethod()).put("token", ex.getRequestHeaders().getFirst("X-Token"))
                .put("body", new String(body, "UTF-8")).toString().getBytes("UTF-8")));
        Page page = new Page();
        call(new ModuleDispatcher(window, null), page, new JSONObject().put("url", server.url("/api")).put("method", "post")
                .put("headers", new JSONObject().put("X-Token", "t1"))
                .put("data", new JSONObject().put("values", new JSONObject().put("name", "ann").put("n", 2))));

        String[] r = page.next();
        assertNull(r[1]);
        JSONObject got = new JSONObject(r[0]);
        assertEquals("POST", got.getString("method"));
        assertEquals("t1", got.getString("token"));
        assertTrue(got.getString("body"), got.getString("body").contains("name=ann"));
        assertTrue(got.getString("body"), got.getString("body").contains("n=2"));
    }

    @Test
    public void httpErrorsAndTimeoutsReachThePage() throws Exception {
        server.on("/missing", (ex, body) -> reply(ex, 404, "text/plain", "no such page".getBytes("UTF-8")));
        server.on("/slow", (ex, body) -> {
            Thread.sleep(5000);
            reply(ex, 200, "text/plain", "late".getBytes("UTF-8"));
        });
        Page page = new Page();
        ModuleDispatcher modules = new ModuleDispatcher(window, null);

        call(modules, page, new JSONObject().put("url", server.url("/missing")));
        JSONObject err = new JSONObject(page.next()[1]);
        assertEquals(404, err.getInt("statusCode"));
        assertEquals(4, err.getInt("code"));
        assertEquals("no such page", err.getString("msg"));

        call(modules, page, new JSONObject().put("url", server.url("/slow")).put("timeout", 1));
        err = new JSONObject(page.next()[1]);
        assertEquals(5, err.getInt("code"));
    }

    @Test
    public void downloadSavesTheFileAndReportsProgress() throws Exception {
        final byte[] data = new byte[300000];
        new Random(7).nextBytes(data);
        server.on("/file.bin", (ex, body) -> reply(ex, 200, "application/octet-stream", data));
        File target = new File(app.getCacheDir(), "dl/file.bin");
        RequestParam param = new RequestParam();
        param.setUrl(server.url("/file.bin"));
        param.setAsDownloadRequest(true);
        param.savePath = target.getPath();
        List<Integer> progress = new CopyOnWriteArrayList<>();

        Response r = execute(param, progress);
        assertTrue(r.error, r.success());
        JSONObject content = new JSONObject(r.content);
        assertEquals(target.getPath(), content.getString("savePath"));
        assertEquals(data.length, content.getLong("fileSize"));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertTrue(progress.toString(), !progress.isEmpty() && progress.get(progress.size() - 1) == 100);
    }

    @Test
    public void filesAreUploadedAsMultipart() throws Exception {
        server.on("/up", (ex, body) -> reply(ex, 200, "text/plain", (ex.getRequestMethod() + "|"
                + ex.getRequestHeaders().getFirst("Content-Type") + "|" + new String(body, "UTF-8")).getBytes("UTF-8")));
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "JPEG-BYTES".getBytes("UTF-8"));
        RequestParam param = new RequestParam(new UZModuleContext(new JSONObject().put("url", server.url("/up"))
                .put("data", new JSONObject().put("values", new JSONObject().put("k", "v"))
                        .put("files", new JSONObject().put("file", photo.getPath()))).toString(), null));

        Response r = execute(param, new CopyOnWriteArrayList<Integer>());
        assertTrue(r.error, r.success());
        assertTrue(r.content, r.content.startsWith("POST|multipart/form-data; boundary="));
        assertTrue(r.content, r.content.contains("name=\"k\"\r\n\r\nv\r\n"));
        assertTrue(r.content, r.content.contains("name=\"file\"; filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEG-BYTES"));
    }
}
