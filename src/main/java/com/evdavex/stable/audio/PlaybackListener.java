package com.evdavex.stable.audio;

/**
 * Events of one AudioPlayer; each does nothing unless overridden. onPrepared comes each time
 * playback starts, a resume included.
 */
public abstract class PlaybackListener {

    public void onPrepared() {
    }

    public void onPause() {
    }

    public void onCompletion() {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onError(String error) {
    }

    /**
     * True when the info was handled.
     */
    public boolean onInfo(int what, int extra) {
        return false;
    }
}
