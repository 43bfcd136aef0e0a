package com.evdavex.stable.video;

/**
 * Told each time a video player moves to another state.
 */
interface PlayerStateListener {
    void onStateChanged(PlayerState state);
}
