package com.evdavex.stable.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.update.LauncherConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchInfoFetcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static LauncherConfig stored() {
        return LauncherConfig.parse(AppPrefs.getInstance().getLauncher());
    }

    private static int count(ReportServer server, String path) {
        int n = 0;
        for (String report : server.reports) {
            n += report.startsWith(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void launchAdConfigAndImageAreKeptAndNotFetchedTwice() throws Exception {
        byte[] image = "ad image".getBytes("UTF-8");
        Files.write(new File(folder.getRoot(), "launcher.png").toPath(), image);
        ReportServer server = new ReportServer(folder.getRoot(), 0);
        Engine.start(server.url());
        LaunchInfoFetcher fetcher = new LaunchInfoFetcher(DeviceAppInfo.getInstance());

        fetcher.fetch();
        assertTrue(Engine.await(() -> stored() != null && stored().localImg != null));
        assertTrue(stored().enabled);
        assertArrayEquals(image, Files.readAllBytes(new File(stored().localImg).toPath()));

        fetcher.fetch();
        assertTrue(Engine.await(() -> count(server, "/AM_Service_API/GetCustomLaunchInfo") == 2));
        Thread.sleep(500);
        server.stop();
        Engine.stop();
        assertEquals(1, count(server, "/files/launcher.png"));
    }
}
