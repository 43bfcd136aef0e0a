package com.evdavex.stable.cache2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evdavex.stable.device4.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    @Test
    public void fetchedResourcesAreKeptByPathWithinTheByteBudget() throws Exception {
        Engine.context();
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.css");
        Files.write(page.toPath(), "body{color:red}".getBytes("UTF-8"));
        ResourceCache.CacheStore store = ResourceCache.getCache(false);
        String url = page.getPath();

        assertNull(store.getBytes(url));
        assertArrayEquals("body{color:red}".getBytes("UTF-8"), store.fetchBytes(url));
        assertEquals("body{color:red}", store.getText(url + "?v=2#top"));
        assertNull(store.fetchBytes(url + ".missing"));

        StringLruCache small = new StringLruCache(10);
        small.put("a.js", "12345".getBytes("UTF-8"));
        small.put("b.js", "67890".getBytes("UTF-8"));
        small.put("c.js", "abc".getBytes("UTF-8"));
        assertNull(small.getBytes("a.js"));
        assertEquals("67890", small.getText("b.js"));

        ResourceCache.clearAll();
        assertNull(store.getBytes(url));
    }
}
