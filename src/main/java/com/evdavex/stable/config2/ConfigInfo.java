package com.evdavex.stable.config2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.resource.ResourceUtil;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * The widget's config.xml: its id, name and version, the start page (the content element) and
 * the preferences, each read into the field of the same name (see ConfigReader).
 */
public class ConfigInfo extends UZWidgetInfo {
    /** Where the widget's own files are when it ships in the assets. */
    public static final String ASSET_WIDGET_PATH = "file:///android_asset/widget/";

    public boolean bounces;
    public boolean hScrollBarEnabled = true;
    public boolean vScrollBarEnabled = true;
    public boolean reportProgress;
    public boolean userAgentEnabled;
    public String customRefreshHeader;
    public String initScript;
    public String appParams;
    public String appBackground;
    public String windowBackground;
    public String frameBackground;
    public JSONObject engineOptions;
    public String channel;
    public boolean channelEnabled = true;
    public boolean statisticsEnabled;
    public String appSecret;
    /** The report service's app id (preference "appId"); without one only the startup report is sent. */
    public String appId;
    public boolean privacyPromptEnabled;
    /** Ask the user before loading a page whose certificate fails; off refuses such pages. */
    public boolean checkSsl;
    /** Set when the widget's files are packed (smode); its start page then needs resolving. */
    public boolean smode;
    public boolean needsResolve;

    private String page;

    public ConfigInfo() {
        widgetPath = ASSET_WIDGET_PATH;
    }

    /**
     * A config that only opens the given page (such as an error page).
     */
    public static ConfigInfo forPage(String page) {
        ConfigInfo info = new ConfigInfo();
        info.setPage(page);
        return info;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * The start page as a url: a page with a scheme as it is, else relative to the widget path;
     * null when config.xml names none.
     */
    public String getEntry() {
        if (StringUtils.isEmpty(page)) {
            return null;
        }
        return PathUtils.hasUriScheme(page) ? page : widgetPath + page;
    }

    public String getUrl() {
        return getEntry();
    }

    public void setUrl(String url) {
        this.page = url;
    }

    /**
     * Readies the start page for loading: normalized, and resolved when the files are packed.
     */
    public void prepare(Context context) {
        needsResolve = smode;
        ResourceUtil.resolveSource(this);
    }

    public String getWidgetPath() {
        return widgetPath;
    }

    public UZWidgetInfo getWidgetInfo() {
        return this;
    }

    public AppInfo toAppInfo() {
        AppInfo info = new AppInfo();
        info.appId = id;
        info.appName = name;
        info.appVersion = version;
        info.widgetPath = widgetPath;
        return info;
    }

    /**
     * Defaults of frames: {"bgColor": frameBackground}, or null when not set.
     */
    public JSONObject getFrameDefaults() {
        return backgroundDefaults(frameBackground);
    }

    /**
     * Defaults of windows: {"bgColor": windowBackground}, or null when not set.
     */
    public JSONObject getWindowDefaults() {
        return backgroundDefaults(windowBackground);
    }

    private static JSONObject backgroundDefaults(String background) {
        if (StringUtils.isEmpty(background)) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("bgColor", background);
        } catch (Exception e) {
            // a string value can always be put
        }
        return json;
    }

    /**
     * The app background: a colour, or an image of the widget; null when not set or not found.
     */
    public Drawable getBackground() {
        if (StringUtils.isEmpty(appBackground)) {
            return null;
        }
        if (StringUtils.isColor(appBackground)) {
            return new ColorDrawable(StringUtils.parseColor(appBackground));
        }
        String path = PathUtils.hasUriScheme(appBackground) ? appBackground : widgetPath + appBackground;
        InputStream in = null;
        try {
            in = IoUtils.openStream(path);
            return in != null ? Drawable.createFromStream(in, path) : null;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
