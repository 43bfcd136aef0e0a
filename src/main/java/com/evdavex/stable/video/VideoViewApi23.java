/*
 * Gives the player a working playback rate on Android M and later by writing the speed into the
 * MediaPlayer's PlaybackParams. It also maps the rate to a state: 0 reports PAUSE and a positive
 * rate reports PLAY.
 */
package com.evdavex.stable.video;

import android.content.Context;
import android.media.PlaybackParams;
import android.os.Build;

class VideoViewApi23 extends VideoPlayerView {
    public VideoViewApi23(Context context) {
        super(context);
    }

    @Override
    protected void applyPlaybackRate(float rate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before preparation there is no player, so the rate is only stored; onPrepared
            // applies it later.
            if (null != mediaPlayer) {
                isPlaying();
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                if (params == null) {
                    // fall back to default parameters
                    params = new PlaybackParams();
                }
                params.setSpeed(rate);
                mediaPlayer.setPlaybackParams(params);
                // A negative rate sets the speed but leaves the player state unchanged.
                if (0f == rate) {
                    setPlayerState(PlayerState.PAUSE);
                } else if (rate > 0) {
                    setPlayerState(PlayerState.PLAY);
                }
            }
        }
    }
}
