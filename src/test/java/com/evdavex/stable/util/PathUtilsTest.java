package com.evdavex.stable.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.context.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {

    @Before
    public void setUp() {
        AppContext.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void relativeLinksResolveAgainstThePageUrl() {
        assertEquals("file:///android_asset/widget/css/main.css",
                PathUtils.resolveUrl("file:///android_asset/widget/html/index.html", "../css/main.css"));
        assertEquals("http://host/img/a.png", PathUtils.resolveUrl("http://host/html/index.html", "/img/a.png"));
        assertEquals("http://host/html/list.html?page=2",
                PathUtils.resolveUrl("http://host/html/list.html?page=1", "?page=2"));
        assertEquals("http://host/b.html", PathUtils.resolveUrl("http://host/a.html", "../../b.html"));
        assertEquals("", PathUtils.resolveUrl("http://host/a.html", ""));
    }

    @Test
    public void pathsLoseDotSegmentsButKeepQueryAndFragment() {
        assertEquals("file:///android_asset/widget/c/d.html?x=1#y",
                PathUtils.resolvePath("file:///android_asset/widget/b/../c/./d.html?x=1#y"));
        assertEquals("http://host/b/c", PathUtils.resolvePath("http://host/a/../b//c"));
        assertEquals("widget/c", PathUtils.resolvePath("widget/./b/../c"));
        assertEquals("data:text/plain,a/../b", PathUtils.resolvePath("data:text/plain,a/../b"));
    }

    @Test
    public void schemesTellLocalResourcesFromFilesAndTheNetwork() {
        for (String url : new String[]{"widget://a.png", "fs://a.png", "box://a.png", "cache://a.png", "api://a"}) {
            assertTrue(url, PathUtils.isLocalResourceUrl(url));
        }
        assertFalse(PathUtils.isLocalResourceUrl("http://host/a.png"));
        assertTrue(PathUtils.isNetworkUrl("HTTPS://host/a"));
        assertFalse(PathUtils.isNetworkUrl("ftp://host/a"));
        assertTrue(PathUtils.isFileOrNetworkUrl("content://media/1"));
        assertTrue(PathUtils.hasUriScheme("widget://a.png"));
        assertFalse(PathUtils.hasUriScheme("html/a.html"));
        assertTrue(PathUtils.isLocalPath("file:///sdcard/a.png"));
        assertFalse(PathUtils.isLocalPath("file:///android_asset/widget/a.png"));
    }
}
