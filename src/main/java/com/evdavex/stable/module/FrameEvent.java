package com.evdavex.stable.module;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.webpage.EventManager;

/**
 * An event listener of a page (api.addEventListener: name and options) or an event sent to the
 * pages (api.sendEvent: name and extra). A listener is told each event through its callback, which
 * stays for the next one.
 */
public class FrameEvent extends UZModuleContext implements EventManager.EventHandler {
    public String name;
    public Object extra;

    public FrameEvent(String json, ModuleDelegate delegate) {
        super(json, delegate);
        if (!empty()) {
            name = optString("name");
            extra = opt("extra");
        }
    }

    public FrameEvent(String name, Object extra) {
        this.name = name;
        this.extra = extra;
    }

    /** No name to listen for. */
    public boolean isInvalid() {
        return name == null || name.length() == 0;
    }

    public int getInt(String key) {
        return optJSONContext("extra") != null ? optJSONContext("extra").optInt(key) : optInt(key);
    }

    /**
     * The listener's callback gets the event's data (JSON, or a plain string); it stays for the
     * next event.
     */
    @Override
    public boolean onEvent(Object params) {
        String data = params != null ? params.toString() : "{}";
        boolean json = !(params instanceof String) || data.startsWith("{") || data.startsWith("[");
        success(data, !json, false);
        return true;
    }

    @Override
    public String getEventName() {
        return name;
    }

    @Override
    public int getIntParam(String key) {
        return getInt(key);
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
