package com.evdavex.stable.video;

/**
 * The states of a video player, as script reads them (lowercased) from the "state" property.
 */
public enum PlayerState {
    /** No source. */
    EMPTY,
    /** A source is set and loading. */
    OPEN,
    /** Loaded and ready to play. */
    READY,
    PLAY,
    PAUSE,
    /** Played to the end. */
    FINISH,
    /** Loading or playing failed. */
    FAIL,
    /** Waiting for data while playing. */
    STALE
}
