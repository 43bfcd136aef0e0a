package com.evdavex.stable.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evdavex.stable.device4.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    private Context context;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        context = Engine.context();
    }

    @Test
    public void storesAreKeptApartByName() {
        LocalStorage storage = LocalStorage.getInstance();
        String page = "widget://pages/" + System.nanoTime() + "/index.html";
        storage.put(page, "user", "ann");
        storage.put(null, "user", "bob");
        storage.put(page, "theme", "dark");

        assertEquals("ann", storage.get(page, "user"));
        assertEquals("bob", storage.get(null, "user"));
        assertEquals(2, storage.keys(page).size());
        storage.remove(page, "theme");
        assertEquals("none", storage.getOrDefault(page, "theme", "none"));
        storage.clear(page);
        assertTrue(storage.keys(page).isEmpty());
        assertEquals("bob", storage.get(null, "user"));
    }

    @Test
    public void eachAppHasItsFoldersUnderTheBasePath() {
        PathManager paths = new PathManager(context, null);
        String base = paths.getBasePath();
        assertTrue(new File(base, ".nomedia").isFile());
        assertEquals(base + "A1/download/", paths.getDownloadPath("A1"));
        assertEquals(base + "A1/cache/", paths.getCachePath("A1"));
        assertNotEquals(paths.getRootDir("A1"), paths.getRootDir("A2"));
        assertTrue(new File(paths.getMediaPath("A2")).isDirectory());

        PathManager shared = new PathManager(context, "box/");
        assertEquals(shared.getRootDir("A1"), shared.getRootDir("A2"));
    }

    @Test
    public void clearingTheCacheKeepsFilesNewerThanTheMaxAge() throws Exception {
        File old = new File(context.getCacheDir(), "old.tmp");
        File recent = new File(context.getCacheDir(), "recent.tmp");
        Files.write(old.toPath(), new byte[2048]);
        Files.write(recent.toPath(), new byte[1024]);
        assertTrue(old.setLastModified(System.currentTimeMillis() - 3 * 86400000L));
        assertTrue(AppCache.cacheSize(null) >= 3072);

        final CountDownLatch cleared = new CountDownLatch(1);
        AppCache.ClearTask task = new AppCache.ClearTask(null) {
            @Override
            public void onCleared() {
                cleared.countDown();
            }
        };
        task.setMaxAge(null, 1);
        task.start();
        assertTrue(cleared.await(20, TimeUnit.SECONDS));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
