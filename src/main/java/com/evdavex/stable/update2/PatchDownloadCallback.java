/*
 * Handles the outcome of one patch download for UpdateManager. A failed download or a failed
 * install ends the whole update through completeUpdate, which clears the queue and reports status
 * 4. A successful install hands the patch to reportIncrement, which then continues with the next
 * queued patch, and download progress is forwarded along the way.
 */
package com.evdavex.stable.update2;

import com.evdavex.stable.update.WidgetPackage;
import com.evdavex.stable.widget.WidgetManager;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

class PatchDownloadCallback extends RequestCallback {

    final UpdateManager manager;
    final Request request;
    final WidgetPackage pkg;

    PatchDownloadCallback(UpdateManager manager, WidgetPackage pkg, Request request) {
        this.manager = manager;
        this.pkg = pkg;
        this.request = request;
    }

    @Override
    public void onFinish(HttpResult result) {
        if (!result.success()) {
            pkg.setMessage("Download patch error: " + result.toString());
            manager.completeUpdate(pkg);
            return;
        }
        // The request given to the constructor must be an HttpDownload, or this cast throws
        // ClassCastException.
        String savePath = ((HttpDownload) request).getSavePath();
        SaveProgressListener listener = new SaveProgressListener(this);
        boolean saveOk = WidgetManager.installPackage(pkg.version, savePath, listener);
        if (saveOk) {
            manager.reportIncrement(pkg);
        } else {
            pkg.setMessage("Save patch error.");
            manager.completeUpdate(pkg);
        }
    }

    @Override
    public void onProgress(long savedSize, double percent) {
        // Forwarded as status 1, and notifyProgress shows the zero-based patch index plus one.
        manager.reportDownloadProgress(pkg.index, percent);
    }

}
