package com.evdavex.stable.update2;

import com.evdavex.stable.widget.PatchListener;

/**
 * Passes the progress of installing a downloaded patch on as status 2 (installing).
 */
class SaveProgressListener extends PatchListener {
    private final PatchDownloadCallback callback;

    SaveProgressListener(PatchDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(double percent) {
        callback.manager.notifySuccess(callback.pkg.index, percent);
    }
}
