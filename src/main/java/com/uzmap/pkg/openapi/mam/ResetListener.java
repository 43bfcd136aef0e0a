package com.uzmap.pkg.openapi.mam;

/**
 * Progress of restoring the widget shipped with the app.
 */
public interface ResetListener {
    void onStart(long totalSize);

    void onProgress(double percent);

    void onEnd(boolean success, String message);

    void onError(String message);
}
