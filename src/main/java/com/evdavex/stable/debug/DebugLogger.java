/*
 * Singleton that writes app log lines to the local Logger and, once a DebugManager has registered
 * itself, also forwards them to the debug server tagged "app3c".
 */
package com.evdavex.stable.debug;

import android.util.Log;

import com.evdavex.stable.log.Logger;

public class DebugLogger {

    private static DebugLogger instance;

    private DebugManager debugger;

    private DebugLogger() {
    }

    public static DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
        }
        return instance;
    }

    /**
     * Called from the DebugManager constructor; until then, log only prints locally.
     */
    void setDebugger(DebugManager debugger) {
        this.debugger = debugger;
    }

    public final void warn(String content) {
        log(Log.WARN, content);
    }

    public final void log(int level, String content) {
        Logger.printLevel(level, content);
        DebugManager debugger = this.debugger;
        if (debugger != null) {
            debugger.sendLog(level, "app3c", content);
        }
    }

}
