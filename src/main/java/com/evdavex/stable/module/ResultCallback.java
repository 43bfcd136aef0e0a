package com.evdavex.stable.module;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.json.ModuleDelegate;

/**
 * A call told once of the outcome of a longer task.
 */
public class ResultCallback extends UZModuleContext {

    public ResultCallback(String json, ModuleDelegate delegate) {
        super(json, delegate);
    }
}
