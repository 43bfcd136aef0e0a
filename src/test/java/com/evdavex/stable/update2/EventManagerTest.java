package com.evdavex.stable.update2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.config2.ConfigCallback;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.update.WidgetPackage;
import com.evdavex.stable.widget.PatchListener;
import com.evdavex.stable.widget.WidgetManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void patchesTheStartupReportFindsAreInstalledReportedAndRunNextStart() throws Exception {
        ReportServer server = new ReportServer(folder.getRoot(), 0);
        WebviewManager manager = Engine.start(server.url());
        final int version = Math.max(WidgetManager.getSubVersion(), 0) + 1;
        Engine.zip(new File(folder.getRoot(), "inc/" + version + ".zip"),
                "config.xml", "<widget id=\"A0000000000001\" version=\"1.0.1\"><name>patched</name>"
                        + "<content src=\"patched.html\"/></widget>",
                "patched.html", "<html><body>patched</body></html>");
        final List<String> events = new CopyOnWriteArrayList<>();
        manager.addRequestListener(new DataHandler() {
            @Override
            public void onStatusChanged(int status, int total, int current, double percent, String message) {
                events.add("status " + status);
            }

            @Override
            public void onAction(ActionEvent event) {
                events.add("asked");
                event.onResult(true);
            }

            @Override
            public void onPatchFinished(boolean success, WidgetPackage patch) {
                events.add("finished " + success + " " + patch.version);
            }
        });
        // a test build whose widget is in debug mode applies the patches the report answer lists
        AppEnv.debuggable = true;
        manager.getLoadedConfig().debug = true;
        try {
            manager.runStartup();
            assertTrue(events.toString(), Engine.await(() -> events.toString().contains("finished")));
        } finally {
            manager.getLoadedConfig().debug = false;
            server.stop();
            Engine.stop();
        }

        assertTrue(events.toString(), events.contains("asked") && events.contains("status 3"));
        assertTrue(events.toString(), events.contains("finished true " + version));
        assertEquals(version, WidgetManager.getSubVersion());
        assertTrue(new File(WidgetManager.getWidgetDir(), "patched.html").isFile());
        JSONObject report = Engine.report(server, "IncpkgUpdateStatusReport", "");
        assertEquals("" + version, report.getString("subVersion"));

        final ConfigInfo[] next = new ConfigInfo[1];
        manager.clearCurrentConfig();
        manager.loadConfig(new ConfigCallback() {
            @Override
            public void onConfigLoaded(boolean ok, ConfigInfo info, String message) {
                next[0] = info;
            }
        });
        assertTrue(Engine.await(() -> next[0] != null));
        ConfigInfo started = next[0];
        final boolean[] restored = new boolean[1];
        WidgetManager.recoverPackage(new PatchListener() {
            @Override
            public void onComplete(boolean success, String message) {
                restored[0] = success;
            }
        });
        assertTrue(Engine.await(() -> restored[0]));
        manager.clearCurrentConfig();
        assertEquals("patched", started.name);
        assertEquals("file://" + WidgetManager.getWidgetDir() + "patched.html", started.getEntry());
    }
}
