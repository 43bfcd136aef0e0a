package com.evdavex.stable.resource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyConfigTest {

    @Test
    public void namedItemsAreReadWhateverTheTagCase() {
        KeyConfig keys = new KeyConfig();
        keys.loadBytes(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<key><security/>"
                + "<item name=\"appKey\" value=\"k1\"/><item value=\"nameless\"/>"
                + "<ITEM name=\"secret\" value=\"s2\"/></key>").getBytes());
        assertEquals("k1", keys.getValue("appKey"));
        assertEquals("s2", keys.getValue("secret"));
    }
}
