package com.evdavex.stable.debug;

/**
 * Receives what the WiFi debug connection does: its state (1 open, 0 closed, 2 error), the file
 * sync of an app and the pages the debugger asks to preview.
 */
public interface DebugListener {

    void onNotify(int status, String host, String port);

    /**
     * A file sync of appId began (status 0).
     */
    void onStatus(String appId, int status);

    void onUpdate(String path, int position, int total);

    void onFinish(String appId);

    void onUrl(String url);
}
