package com.evdavex.stable.videocontrol;

/**
 * The video element a control bar works for.
 */
public interface VideoListener {
    /** The bar was tapped outside its buttons. */
    void onTap();

    /** The buttons were shown or hidden. */
    void onOverlayChanged(boolean visible);

    /** The full-screen button was pressed. */
    void onFullscreenToggle(boolean fullscreen);
}
