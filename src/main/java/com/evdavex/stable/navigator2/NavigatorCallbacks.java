/*
 * Holds a navigator's script-side listener and three flags that decide which of its success, fail
 * and complete functions get invoked. NavigatorView.navigate reports its outcome through
 * notifyResult and, 500 ms later, calls notifyComplete.
 */
package com.evdavex.stable.navigator2;

import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.referer.ModuleContext;

class NavigatorCallbacks {

    private ModuleContext bridge;
    private ScriptObject listener;
    private final NavigatorView navigator;
    private boolean successEnabled;
    private boolean failEnabled;
    private boolean completeEnabled;

    NavigatorCallbacks(ModuleContext context, NavigatorView view) {
        this.bridge = context;
        this.navigator = view;
        // The listener is looked up once, at construction; if the store returns null, every notify
        // call does nothing.
        this.listener = context.getObjectStore().typeOf(view);
    }

    /**
     * Invokes at most one of success or fail, and only if that flag was enabled.
     */
    void notifyResult(boolean success) {
        if (listener == null) {
            return;
        }
        if (successEnabled && success) {
            listener.invokeFunction("success", null);
        }
        if (failEnabled && !success) {
            listener.invokeFunction("fail", null);
        }
    }

    void setCompleteEnabled(boolean enable) {
        this.completeEnabled = enable;
    }

    void setFailEnabled(boolean enable) {
        this.failEnabled = enable;
    }

    void setSuccessEnabled(boolean enable) {
        this.successEnabled = enable;
    }

    void notifyComplete() {
        if ((listener != null) && completeEnabled) {
            listener.invokeFunction("complete", null);
        }
    }
}
