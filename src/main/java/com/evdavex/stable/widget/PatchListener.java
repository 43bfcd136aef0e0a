package com.evdavex.stable.widget;

/**
 * Progress of installing or restoring the widget: its size, the percent done and the end.
 */
public abstract class PatchListener {

    public void onTotalSize(long totalSize) {
    }

    public void onProgress(double percent) {
    }

    public void onComplete(boolean success, String message) {
    }
}
