package com.evdavex.stable.module;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.util.StringUtils;

/**
 * The look of a pull-to-refresh header (api.setRefreshHeaderInfo): colours, the texts of its
 * states, the update time and the arrow image.
 */
public class NodeEvent extends UZModuleContext {
    public int textColor = 0xFF6D6D6D;
    public int backgroundColor = 0xFFF5F5F5;
    public String pullText;
    public String releaseText;
    public String loadingText;
    public String updateTime;
    public String arrowImage;
    public boolean showTime;

    public NodeEvent(String json, ModuleDelegate delegate) {
        super(json, delegate);
        if (empty()) {
            return;
        }
        String color = optString("textColor");
        if (!StringUtils.isEmpty(color)) {
            textColor = StringUtils.parseColor(color);
        }
        color = optString("bgColor");
        if (!StringUtils.isEmpty(color)) {
            backgroundColor = StringUtils.parseColor(color);
        }
        pullText = optString("textDown", null);
        releaseText = optString("textUp", null);
        loadingText = optString("textLoading", null);
        updateTime = optString("textTime", null);
        arrowImage = makeRealPath(optString("loadingImg", null));
        showTime = optBoolean("showTime", true);
    }
}
