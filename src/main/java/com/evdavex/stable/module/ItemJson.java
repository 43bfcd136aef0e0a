package com.evdavex.stable.module;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.json.ModuleDelegate;

/**
 * The changes to one tab of a tab bar (api.setTabBarItem): index, text, icons and badge.
 */
public class ItemJson extends UZModuleContext {

    public ItemJson(String json, ModuleDelegate delegate) {
        super(json, delegate);
    }
}
