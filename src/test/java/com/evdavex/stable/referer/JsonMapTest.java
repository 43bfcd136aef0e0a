package com.evdavex.stable.referer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsonMapTest {

    @Test
    public void dottedPathsReachIntoNestedObjects() {
        JsonMap map = new JsonMap("{\"style\":{\"font\":{\"size\":12}},\"rows\":[{\"id\":1}]}");
        assertEquals(12, ((Number) map.getByPath("style.font.size")).intValue());
        assertNull(map.getByPath("style.border.size"));
        assertNull(map.getByPath("rows.id"));
        assertEquals(map.getJsonMap("style"), map.getByPath("style"));
        assertTrue(map.getList("rows", JsonMap.class).get(0) instanceof JsonMap);
    }

    @Test
    public void numberListsTakeTheAskedTypeAndOtherValuesAreRefused() {
        JsonMap map = new JsonMap("{\"sizes\":[2.7,3],\"names\":[\"a\"],\"size\":3}");
        assertEquals(Arrays.asList(2, 3), map.getList("sizes", Integer.class));
        for (String key : new String[]{"names", "size"}) {
            try {
                map.getList(key, Integer.class);
                fail(key);
            } catch (IllegalStateException expected) {
                // not a list of numbers
            }
        }
    }
}
