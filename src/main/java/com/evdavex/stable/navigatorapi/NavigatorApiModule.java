package com.evdavex.stable.navigatorapi;

import com.evdavex.stable.navigator.NavigatorModule;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The "$navigator" script object (navigator.NavigatorModule) under the name the loader registers,
 * beside the "navigator" tag of navigator2.
 */
public class NavigatorApiModule extends NavigatorModule {

    public NavigatorApiModule(ModuleContext context) {
        super(context);
    }
}
