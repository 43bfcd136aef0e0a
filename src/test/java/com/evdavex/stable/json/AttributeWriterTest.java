package com.evdavex.stable.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttributeWriterTest {

    @Test
    public void parsedAttributesReadBackTypedAndAsJson() throws Exception {
        AttributeWriter attrs = new AttributeWriter(
                "{\"width\":\"120\",\"scale\":1.5,\"on\":\"true\",\"style\":{\"color\":\"#fff\"},\"list\":[1,{\"id\":\"7\"}],\"none\":null}");
        assertEquals(Integer.valueOf(120), attrs.getInteger("width"));
        assertEquals(Float.valueOf(1.5f), attrs.getFloat("scale"));
        assertEquals(Boolean.TRUE, attrs.getBoolean("on"));
        assertEquals("#fff", ((AttributeWriter) attrs.get("style")).getString("color"));
        List<Object> list = attrs.getArray("list");
        assertEquals(2, list.size());
        assertEquals(Integer.valueOf(7), ((AttributeWriter) list.get(1)).getInteger("id"));
        assertTrue(attrs.has("none"));
        assertTrue(!attrs.hasValue("none"));
        JSONObject json = new JSONObject(attrs.toString());
        assertEquals("#fff", json.getJSONObject("style").getString("color"));
        assertEquals(2, json.getJSONArray("list").length());
    }

    @Test
    public void unconvertibleValuesGiveNullOrTheDefault() {
        AttributeWriter attrs = new AttributeWriter();
        attrs.set("width", "auto");
        attrs.set("count", 3.0);
        assertNull(attrs.getInteger("width"));
        assertEquals(Integer.valueOf(7), attrs.getInteger("missing", 7));
        assertNull(attrs.getBoolean("width"));
        assertEquals("3", attrs.getString("count"));
    }

    @Test(expected = AttributeException.class)
    public void textThatIsNotAnObjectIsRefused() {
        new AttributeWriter("[1,2]");
    }
}
