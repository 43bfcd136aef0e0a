package com.evdavex.stable.config2;

import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.widget.WidgetManager;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the widget's config.xml:
 * <pre>
 * &lt;widget id="A0000000000001" version="1.0.0"&gt;
 *     &lt;name&gt;Example&lt;/name&gt;
 *     &lt;content src="index.html"/&gt;
 *     &lt;preference name="bounces" value="true"/&gt;
 * &lt;/widget&gt;
 * </pre>
 * Each preference sets the ConfigInfo field of its name: the booleans (bounces,
 * hScrollBarEnabled, vScrollBarEnabled, reportProgress, userAgentEnabled, debug, channelEnabled,
 * statisticsEnabled, privacyPromptEnabled, checkSsl) from "true"/"false", engineOptions from JSON
 * text, and the texts (customRefreshHeader, initScript, appParams, appBackground,
 * windowBackground, frameBackground, channel, appSecret, appId) as given. Unknown names are ignored.
 */
public final class ConfigReader {

    static final String CONFIG_NAME = "config.xml";

    private ConfigReader() {
    }

    /**
     * The config of the widget in the assets; null when missing or unreadable.
     */
    public static ConfigInfo readConfig(boolean smode) {
        return readConfigAt(ConfigInfo.ASSET_WIDGET_PATH, smode);
    }

    /**
     * The config.xml in the given widget folder (a url or path ending with "/").
     */
    public static ConfigInfo readConfigAt(String widgetPath, boolean smode) {
        InputStream in = null;
        try {
            in = IoUtils.openStream(widgetPath + CONFIG_NAME);
            if (in == null) {
                return null;
            }
            ConfigInfo info = parse(in, smode);
            info.widgetPath = widgetPath;
            info.smode = smode;
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * The config of the widget package installed in the app's data folder.
     */
    public static ConfigInfo readPackageConfig(boolean smode) {
        return readConfigAt(WidgetManager.getWidgetDir(), smode);
    }

    static ConfigInfo parse(InputStream in, boolean compressed) throws Exception {
        XmlReader reader = XmlReader.create();
        reader.setInput(in, compressed);
        ConfigInfo info = new ConfigInfo();
        PropertyBag preferences = new PropertyBag("preference");
        for (int event = reader.next(); event != XmlPullParser.END_DOCUMENT; event = reader.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = reader.getTagName();
            if ("widget".equals(tag)) {
                info.id = reader.getAttribute("id");
                info.version = reader.getAttribute("version");
            } else if ("name".equals(tag)) {
                info.name = reader.nextText().trim();
            } else if ("content".equals(tag)) {
                info.setPage(reader.getAttribute("src"));
            } else if ("preference".equals(tag)) {
                preferences.put(reader.getAttribute("name"), reader.getAttribute("value"));
            }
        }
        apply(info, preferences);
        return info;
    }

    private static void apply(ConfigInfo info, PropertyBag p) {
        info.bounces = flag(p, "bounces", info.bounces);
        info.hScrollBarEnabled = flag(p, "hScrollBarEnabled", info.hScrollBarEnabled);
        info.vScrollBarEnabled = flag(p, "vScrollBarEnabled", info.vScrollBarEnabled);
        info.reportProgress = flag(p, "reportProgress", info.reportProgress);
        info.userAgentEnabled = flag(p, "userAgentEnabled", info.userAgentEnabled);
        info.debug = flag(p, "debug", info.debug);
        info.channelEnabled = flag(p, "channelEnabled", info.channelEnabled);
        info.statisticsEnabled = flag(p, "statisticsEnabled", info.statisticsEnabled);
        info.privacyPromptEnabled = flag(p, "privacyPromptEnabled", info.privacyPromptEnabled);
        info.checkSsl = flag(p, "checkSsl", info.checkSsl);
        info.customRefreshHeader = p.get("customRefreshHeader");
        info.initScript = p.get("initScript");
        info.appParams = p.get("appParams");
        info.appBackground = p.get("appBackground");
        info.windowBackground = p.get("windowBackground");
        info.frameBackground = p.get("frameBackground");
        info.channel = p.get("channel");
        info.appSecret = p.get("appSecret");
        info.appId = p.get("appId");
        String options = p.get("engineOptions");
        if (!StringUtils.isEmpty(options)) {
            try {
                info.engineOptions = new JSONObject(options);
            } catch (Exception e) {
                // not JSON: no engine options
            }
        }
    }

    private static boolean flag(PropertyBag p, String name, boolean byDefault) {
        String value = p.get(name);
        return value != null ? "true".equalsIgnoreCase(value.trim()) : byDefault;
    }
}
