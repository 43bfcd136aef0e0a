package com.evdavex.stable.update3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.widget.WidgetManager;
import com.uzmap.pkg.openapi.IncPackage;
import com.uzmap.pkg.openapi.mam.ResetListener;
import com.uzmap.pkg.openapi.mam.Results;
import com.uzmap.pkg.openapi.mam.SmartUpdateCallback;
import com.uzmap.pkg.openapi.mam.SmartUpdateListener;
import com.uzmap.pkg.openapi.mam.UpdateCallback;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.ReportServer;

/**
 * The update client of host apps: checks, a smart update run, and restoring the shipped widget.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private Object next() throws Exception {
        Object answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    private final SmartUpdateCallback checked = new SmartUpdateCallback() {
        public void onResult(List<IncPackage> packages, String message) {
            answers.add(packages);
        }

        public void onError(int errorType, String message) {
            answers.add(errorType);
        }
    };

    @Test
    public void hostAppsCheckRunAndResetUpdates() throws Exception {
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), new byte[16]);
        ReportServer server = new ReportServer(folder.getRoot(), 0);
        WebviewManager manager = Engine.start(server.url());
        manager.getLoadedConfig().debug = false;
        final int version = Math.max(WidgetManager.getSubVersion(), 0) + 1;
        Engine.zip(new File(folder.getRoot(), "inc/" + version + ".zip"), "smart.html", "<p>smart</p>");
        Files.write(new File(folder.getRoot(), "inc/" + version + ".silent").toPath(), new byte[0]);
        UpdateClient client = UpdateClient.getInstance();

        client.checkUpdate(new UpdateCallback() {
            public void onResult(Results results) {
                answers.add(results);
            }
        }, null);
        Results results = (Results) next();
        assertEquals(-1, results.getErrorType());
        assertEquals(server.url() + "/files/app.apk", new JSONObject(results.data).getJSONObject("result").getString("patchUrl"));

        client.checkSmartUpdate(checked, null);
        List<?> packages = (List<?>) next();
        assertEquals(1, packages.size());
        assertEquals(version, ((IncPackage) packages.get(0)).version);
        assertTrue(((IncPackage) packages.get(0)).silent);

        SmartUpdateListener run = new SmartUpdateListener() {
            public void onStart(List<IncPackage> packages) {
                answers.add("start " + packages.size());
            }

            public void onStatusChange(int status, int total, int current, double percent, String message) {
            }

            public void onFinish(boolean success, String message) {
                answers.add("finish " + success + " " + message);
            }
        };
        client.startSmartUpdate(run, null, null);
        client.startSmartUpdate(run, null, null);
        assertEquals("start 1", next());
        assertEquals("finish false update running", next());
        assertTrue(String.valueOf(answers), Engine.await(() -> answers.peek() != null));
        assertTrue(String.valueOf(answers.peek()), ((String) next()).startsWith("finish true"));
        assertEquals(version, WidgetManager.getSubVersion());
        assertTrue(new File(WidgetManager.getWidgetDir(), "smart.html").isFile());

        client.reset(new ResetListener() {
            public void onStart(long totalSize) {
            }

            public void onProgress(double percent) {
            }

            public void onEnd(boolean success, String message) {
                answers.add("reset " + success);
            }

            public void onError(String message) {
                answers.add("error " + message);
            }
        });
        assertEquals("reset true", next());
        assertEquals(0, WidgetManager.getSubVersion());
        assertFalse(new File(WidgetManager.getWidgetDir(), "smart.html").exists());
        server.stop();

        ReportConfig config = new ReportConfig();
        config.setSmartUpdate(new ReportConfig.SmartUpdateConfig());
        try (ServerSocket socket = new ServerSocket(0)) {
            config.getSmartUpdate().url = "http://127.0.0.1:" + socket.getLocalPort() + "/check";
        }
        client.checkSmartUpdate(checked, config);
        assertEquals(2, next());
        Engine.stop();
    }
}
