/*
 * Base for API modules that share one host for widget info and context, and answer named calls by
 * return value or through the invocation's callbacks.
 */
package com.evdavex.stable.module2;

import android.content.Context;

import com.evdavex.stable.host.ModuleHost;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

abstract class BaseModule {
    protected final ModuleHost host;

    BaseModule(ModuleHost host) {
        this.host = host;
    }

    UZWidgetInfo getWidgetInfo() {
        return host.getWidgetInfo();
    }

    Context getContext() {
        return host.context();
    }

    abstract ModuleResult handle(String apiName, ApiInvocation call, boolean sync);

    /**
     * Defaults to false, so a subclass that does not override this is never picked.
     */
    boolean supports(String apiName) {
        return false;
    }
}
