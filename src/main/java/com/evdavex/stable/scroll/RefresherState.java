/*
 * Forwards pull-to-refresh changes to script. fireRefresh and fireRestore call "refresherrefresh"
 * or "refresherrestore" on the object the context's store returns for the view, each only when its
 * own flag is on and that object is not null.
 */
package com.evdavex.stable.scroll;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.refresh.RefreshLayout;
import com.evdavex.stable.script.ScriptObject;

public class RefresherState {
    private ModuleContext host;
    private final RefreshLayout view;
    private ScriptObject eventEmitter;
    /**
     * Both flags start false, so no event fires until a setter turns them on.
     */
    private boolean refreshEnabled;
    private boolean restoreEnabled;

    public RefresherState(ModuleContext host, RefreshLayout view) {
        this.host = host;
        this.view = view;
        eventEmitter = host.getObjectStore().typeOf(view);
    }
    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }
    public void setRestoreEnabled(boolean restoreEnabled) {
        this.restoreEnabled = restoreEnabled;
    }
    public void start() {

    }
    public void stop() {

    }

    public void fireRefresh() {
        if (refreshEnabled && eventEmitter != null) {
            eventEmitter.invokeFunction("refresherrefresh", null);
        }
    }

    public void fireRestore() {
        if (restoreEnabled && eventEmitter != null) {
            eventEmitter.invokeFunction("refresherrestore", null);
        }
    }
}
