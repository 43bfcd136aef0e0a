package com.evdavex.stable.device4;

import com.evdavex.stable.update2.UpdateState;

/**
 * Starts downloading the app package an update offers; with openFile the install prompt follows.
 */
class DownloadTask implements Runnable {
    private final SmartUpdateHandler handler;
    private final boolean openFile;
    private final UpdateState state;

    DownloadTask(SmartUpdateHandler handler, boolean openFile, UpdateState state) {
        this.handler = handler;
        this.openFile = openFile;
        this.state = state;
    }

    @Override
    public void run() {
        handler.downloadApk(state.patchUrl, openFile);
    }
}
