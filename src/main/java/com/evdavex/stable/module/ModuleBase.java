package com.evdavex.stable.module;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;

import java.util.Iterator;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.PromptConfig;
import com.evdavex.stable.frame.UrlUtil;
import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.navigation.DrawableUtils;
import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.query.JsonParams;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.widget2.ImageDrawables;

/**
 * The options of a page a page opens (openWin, openFrame, a frame of a group): what it loads,
 * its parameters and how it scrolls. Relative URLs resolve against the opener's URL.
 */
public class ModuleBase extends UZModuleContext {
    public String name;
    public String url;
    public String data;
    public String title;
    public String background;
    public String defaultBackButtonTitle;
    public String customRefreshHeader;
    public JsonParams pageParam;
    public JsonWrapper2 headers;
    public PromptConfig progress;
    public UZModuleContext refreshOptions;
    public int overScrollMode = View.OVER_SCROLL_NEVER;
    public boolean bounces;
    public boolean allowEdit;
    public boolean scaleEnabled;
    public boolean avm;
    public boolean reload;
    public boolean hScrollBarEnabled;
    public boolean vScrollBarEnabled;
    public boolean userAgentEnabled;
    public boolean autoHide;
    /** The page made for these options, once one is. */
    public com.uzmap.pkg.uzcore.PageView webView;

    private String baseUrl;
    private UZWidgetInfo widgetInfo;
    private ModuleDelegate jsBridge;

    public ModuleBase(JsonContext ctx, ModuleDelegate delegate, boolean keep) {
        super(ctx, delegate);
        jsBridge = delegate;
        parseArgs();
    }

    private void parseArgs() {
        if (empty()) {
            return;
        }
        name = optString("name");
        url = optString("url");
        data = optString("data");
        background = optString("bgColor", null);
        customRefreshHeader = optString("customRefreshHeader", null);
        defaultBackButtonTitle = optString("defaultBackButtonTitle", null);
        // an object, or its JSON text (a native page's frame gives that)
        JsonContext param = optJSONContext("pageParam");
        pageParam = new JsonParams(param != null ? param.asJSONObject().toString() : optString("pageParam", null));
        JsonContext head = optJSONContext("headers");
        if (head != null) {
            headers = new JsonWrapper2();
            JSONObject json = head.asJSONObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headers.put(key, json.optString(key));
            }
        }
        JsonContext prog = optJSONContext("progress");
        if (prog != null) {
            progress = PromptConfig.parseConfig(true, prog);
        }
        overScrollMode = parseOverScrollMode(optString("overScrollMode"));
        bounces = optBoolean("bounces", false);
        allowEdit = optBoolean("allowEdit", false);
        scaleEnabled = optBoolean("scaleEnabled", false);
        avm = optBoolean("avm", false);
        reload = optBoolean("reload", false);
        hScrollBarEnabled = optBoolean("hScrollBarEnabled", true);
        vScrollBarEnabled = optBoolean("vScrollBarEnabled", true);
        userAgentEnabled = optBoolean("userAgentEnabled", false);
        autoHide = optBoolean("autoHide", false);
    }

    private static int parseOverScrollMode(String mode) {
        if ("always".equals(mode)) {
            return View.OVER_SCROLL_ALWAYS;
        } else if ("scrolls".equals(mode)) {
            return View.OVER_SCROLL_IF_CONTENT_SCROLLS;
        }
        return View.OVER_SCROLL_NEVER;
    }

    public final ModuleDelegate getJsBridge() {
        return jsBridge;
    }

    public final void setJsBridge(ModuleDelegate bridge) {
        jsBridge = bridge;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    /** Resolves the URL against the opener's URL. */
    public void setBaseUrl(String base) {
        baseUrl = base;
        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(base)) {
            url = com.evdavex.stable.webclient.WebViewHost.realPathOf(base, url, widgetInfo);
        }
    }

    public void a(boolean modified, String base, UZWidgetInfo info) {
        updateWidget(modified, base, info);
    }

    /** Takes the widget the page belongs to; with modified the URL resolves against base again. */
    public void updateWidget(boolean modified, String base, UZWidgetInfo info) {
        widgetInfo = info;
        if (modified) {
            setBaseUrl(base);
        }
    }

    @Override
    public String makeRealPath(String path) {
        if (widgetInfo != null) {
            return makeRealPath(path, widgetInfo);
        }
        return super.makeRealPath(path);
    }

    public String makeRealPath(String path, UZWidgetInfo info) {
        return com.evdavex.stable.webclient.WebViewHost.realPathOf(baseUrl, path, info);
    }

    /**
     * Options the page does not give come from the defaults of the config (its frame and window
     * preferences); the app's parameters go to pages that have none.
     */
    public void applyDefaults(String appParams, JSONObject frameDefaults, JSONObject windowDefaults) {
        if ((pageParam == null || pageParam.isEmpty()) && !StringUtils.isEmpty(appParams)) {
            pageParam = new JsonParams(appParams);
        }
        JSONObject defaults = frameDefaults != null ? frameDefaults : windowDefaults;
        if (defaults == null) {
            return;
        }
        if (isNull("bounces") && defaults.has("bounces")) {
            bounces = defaults.optBoolean("bounces");
        }
        if (isNull("bgColor") && defaults.has("bgColor")) {
            background = defaults.optString("bgColor");
        }
        if (isNull("customRefreshHeader") && defaults.has("customRefreshHeader")) {
            customRefreshHeader = defaults.optString("customRefreshHeader");
        }
    }

    public boolean shouldReportProgress(boolean byDefault) {
        return progress != null || byDefault;
    }

    public boolean isHScrollBarEnabled(boolean byDefault) {
        return isNull("hScrollBarEnabled") ? byDefault : hScrollBarEnabled;
    }

    public boolean isVScrollBarEnabled(boolean byDefault) {
        return isNull("vScrollBarEnabled") ? byDefault : vScrollBarEnabled;
    }

    public boolean isUserAgentEnabled(boolean byDefault) {
        return isNull("userAgentEnabled") ? byDefault : userAgentEnabled;
    }

    public String getCustomRefreshHeader(String byDefault) {
        return StringUtils.isEmpty(customRefreshHeader) ? byDefault : customRefreshHeader;
    }

    public boolean hasProgress() {
        return progress != null;
    }

    public boolean hasBackground() {
        return !StringUtils.isEmpty(background);
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    /** A colour, or an image path of the widget. */
    public Drawable getBackground(ConfigInfo config) {
        if (StringUtils.isColor(background)) {
            return ImageDrawables.createDrawable(background, false);
        }
        return DrawableUtils.loadDrawable(makeRealPath(background));
    }
}
