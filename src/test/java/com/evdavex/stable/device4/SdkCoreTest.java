package com.evdavex.stable.device4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.session.SessionManager;
import com.evdavex.stable.update.LauncherConfig;
import com.uzmap.pkg.EntranceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ReportServer server;

    @After
    public void tearDown() {
        server.stop();
        Engine.stop();
    }

    @Test
    public void theStartSendsTheStartupReportAndKeepsTheLaunchImage() throws Exception {
        byte[] image = "launch image".getBytes("UTF-8");
        Files.write(new File(folder.getRoot(), "launcher.png").toPath(), image);
        server = new ReportServer(folder.getRoot(), 0);
        Engine.start(server.url());
        AppEnv.debuggable = true;
        Robolectric.buildActivity(EntranceActivity.class).setup();

        assertTrue("the launch image was not kept", Engine.await(() -> {
            LauncherConfig c = LauncherConfig.parse(AppPrefs.getInstance().getLauncher());
            return c != null && c.localImg != null;
        }));
        JSONObject report = Engine.report(server, "StartupReport", "");
        assertEquals("android", report.getString("systemType"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), report.getString("pkg"));
        assertTrue(new JSONObject(report.getString("deviceInfo")).has("model"));
        LauncherConfig launcher = LauncherConfig.parse(AppPrefs.getInstance().getLauncher());
        assertTrue(launcher.enabled);
        assertArrayEquals(image, Files.readAllBytes(new File(launcher.localImg).toPath()));
        assertTrue(new JSONArray(SessionManager.getInstance().getRunningInfo()).length() >= 1);
    }

    @Test
    public void anAppWithAnIdReportsItsUsageAndCrashesAtTheStart() throws Exception {
        server = new ReportServer(folder.getRoot(), 0);
        WebviewManager manager = Engine.start(server.url());
        AppEnv.debuggable = true;
        final File logs = new File(UpdateUtil.getCrashLogDir(DeviceAppInfo.getInstance().getContext()));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        assertTrue(logs.listFiles().length >= 1);

        ConfigInfo config = manager.getLoadedConfig();
        config.appId = "A6000000000001";
        config.debug = true;
        try {
            manager.runStartup();
            assertTrue("the crash logs were not taken", Engine.await(() -> logs.listFiles().length == 0
                    && Engine.report(server, "StatisticAnalysis", "\"type\":\"page\"") != null));
        } finally {
            config.appId = null;
            config.debug = false;
        }
        JSONObject crash = Engine.report(server, "StatisticAnalysis", "boom");
        assertEquals("crash", crash.getString("type"));
        assertTrue(crash.getString("content").contains("IllegalStateException"));
        assertNotNull(new JSONArray(Engine.report(server, "StatisticAnalysis", "\"type\":\"page\"").getString("runningTimeInfo")));
        assertNull(Engine.report(server, "StartupReport", ""));
    }
}
