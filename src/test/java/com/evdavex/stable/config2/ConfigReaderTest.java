package com.evdavex.stable.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.context.AppContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ConfigReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String widgetPath;

    @Before
    public void setUp() {
        AppContext.getInstance(RuntimeEnvironment.getApplication());
        widgetPath = folder.getRoot().getPath() + "/";
    }

    private void writeConfig(String xml) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "config.xml"));
        out.write(xml.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void configXmlSetsTheWidgetTheStartPageAndEachPreference() throws Exception {
        writeConfig("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<widget id=\"A6000000000001\" version=\"1.2.0\">\n"
                + "  <name> Example </name>\n"
                + "  <content src=\"html/main.html\"/>\n"
                + "  <preference name=\"bounces\" value=\"TRUE\"/>\n"
                + "  <preference name=\"vScrollBarEnabled\" value=\"false\"/>\n"
                + "  <preference name=\"frameBackground\" value=\"#eee\"/>\n"
                + "  <preference name=\"engineOptions\" value=\"{&quot;cache&quot;:true}\"/>\n"
                + "  <preference name=\"unknown\" value=\"x\"/>\n"
                + "</widget>");
        ConfigInfo info = ConfigReader.readConfigAt(widgetPath, false);
        assertEquals("A6000000000001", info.id);
        assertEquals("1.2.0", info.version);
        assertEquals("Example", info.name);
        assertEquals(widgetPath + "html/main.html", info.getEntry());
        assertTrue(info.bounces);
        assertFalse(info.vScrollBarEnabled);
        assertTrue(info.hScrollBarEnabled);
        assertEquals("#eee", info.getFrameDefaults().getString("bgColor"));
        assertNull(info.getWindowDefaults());
        assertTrue(info.engineOptions.getBoolean("cache"));
    }

    @Test
    public void aMissingConfigGivesNoneAndBadOptionsAreDropped() throws Exception {
        assertNull(ConfigReader.readConfigAt(widgetPath + "none/", false));
        writeConfig("<widget id=\"A6000000000002\"><content src=\"https://host/start.html\"/>"
                + "<preference name=\"engineOptions\" value=\"{cache\"/></widget>");
        ConfigInfo info = ConfigReader.readConfigAt(widgetPath, false);
        assertEquals("https://host/start.html", info.getEntry());
        assertNull(info.engineOptions);
    }
}
