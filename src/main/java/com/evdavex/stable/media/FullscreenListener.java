package com.evdavex.stable.media;

/**
 * A video element that its controls and its page ask to go full screen, reload or stop.
 */
public interface FullscreenListener {
    void onFullscreenToggle(boolean fullscreen);

    /** Loads and plays the source again (after an error). */
    void onReload();

    void onHostPause();

    void onHostDestroy();
}
