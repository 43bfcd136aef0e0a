package com.evdavex.stable.module;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.json.ModuleDelegate;

/**
 * A call whose callback is told again and again (sensor values, debug connections).
 */
public class JsCallback extends UZModuleContext {

    public JsCallback(String json, ModuleDelegate delegate) {
        super(json, delegate);
    }
}
