package com.evdavex.stable.update2;

import com.evdavex.stable.update.WidgetPackage;

import java.util.List;

/**
 * Follows a patch run: the patches, each status change (0 preparing, 1 downloading, 2 installing,
 * 3 done, 4 failed), the confirmation asked of the user and the end.
 */
public abstract class DataHandler {

    public void onPatchList(List<WidgetPackage> patches) {
    }

    public abstract void onStatusChanged(int status, int total, int current, double percent, String message);

    public abstract void onAction(ActionEvent event);

    public abstract void onPatchFinished(boolean success, WidgetPackage patch);

    /**
     * The stage name, with the patch count while downloading or installing, e.g. "下载更新 (1/2)".
     */
    public static String getProgressTitle(int status, int total, int current) {
        String title = status >= 0 && status < UpdateManager.stageNames.length ? UpdateManager.stageNames[status] : "";
        if ((status == 1 || status == 2) && total > 0) {
            title += " (" + current + "/" + total + ")";
        }
        return title;
    }
}
