package com.evdavex.stable.media;

/**
 * A control panel a player attaches itself to: it shows the play state and time of the player and
 * drives it through MediaPlayerControl.
 */
public interface VideoController {

    /** What the panel can ask of the player it controls. Times are in milliseconds. */
    interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();
    }

    void attachPlayer(MediaPlayerControl player);

    /** Lets go of the player. */
    void detach();

    /** Shows the player's current state and time again. */
    void refresh();
}
