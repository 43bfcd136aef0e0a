/*
 * Puts the library audio player behind the MediaPlayerControl interface so a ControlBar can drive
 * it. The uri and any early seek position are kept here until start() builds the real player,
 * which then receives them; after that, setUri and seekTo go straight to it. Player callbacks are
 * forwarded to the optional AudioEventDispatcher. A Runnable posted on a Handler reports the time
 * once per second while playing. The Handler is made from Looper.myLooper(), so start() has to run
 * on a thread that has a Looper.
 */
package com.evdavex.stable.audioview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evdavex.stable.audio.PlaybackListener;
import com.evdavex.stable.media.VideoController;
import com.evdavex.stable.videocontrol.ControlBar;

/**
 * Adapts the audio player to the ControlBar control interface. The underlying player is created
 * lazily on the first start().
 */
class AudioPlayer implements VideoController.MediaPlayerControl {

    /**
     * Null until the first start(); while it is null, each getter returns 0 or false.
     */
    private com.evdavex.stable.audio.AudioPlayer player;
    boolean looping;
    boolean muted;
    private final Context context;
    private AudioEventDispatcher eventDispatcher;
    private Uri uri;
    private ControlBar videoView;
    private Handler handler;
    Float playbackRate;
    private boolean prepared;
    /**
     * Milliseconds stored by seekTo before the player exists; 0 means nothing is pending.
     */
    private int pendingSeek;
    boolean autoPlay = true;

    // Reports progress and re-arms itself at the next whole second while playing.
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position = reportProgress();
            if (isPlaying()) {
                // Aligns the next tick to a whole second. At position 2350 ms the delay is 1000 -
                // 350 = 650 ms, so the next report lands at 3000 ms. Once playback is not running,
                // the Runnable is not re-posted and the ticker stops.
                scheduleProgress(1000 - position % 1000);
            }
        }
    };

    private PlaybackListener playerListener = new PlaybackListener() {

        @Override
        public void onError(String error) {
            if (eventDispatcher != null) {
                eventDispatcher.fireError(error);
            }
        }

        @Override
        public void onPause() {
            if (eventDispatcher != null) {
                eventDispatcher.firePause();
            }
        }

        @Override
        public void onPrepared() {
            // Attaches the bar again so it refreshes now that the player is prepared.
            attachView();
            // The ticker started with start() found no duration yet and stopped; it runs from here.
            scheduleProgress(0);

            if (eventDispatcher != null) {
                eventDispatcher.firePlay();
            }

        }

        @Override
        public void onCompletion() {
            // A looping element starts again instead of ending.
            if (looping) {
                start();
                return;
            }
            if (eventDispatcher != null) {
                eventDispatcher.fireEnded();
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (eventDispatcher != null) {
                eventDispatcher.fireProgress(percent);
            }
        }

        @Override
        public boolean onInfo(int i, int i1) {
            if (eventDispatcher != null) {

            }
            return false;
        }
    };

    AudioPlayer(Context context) {
        this.context = context;
    }

    /**
     * Runs once per instance, guarded by the prepared flag rather than the player field, so later
     * starts reuse the same player. A pending seek of 0 cannot be told apart from none, so it is
     * not applied.
     */
    private void ensurePlayer() {
        if (prepared) {
            return;
        }
        prepared = true;
        player = new com.evdavex.stable.audio.AudioPlayer(context);
        player.setListener(playerListener);
        if (uri != null) {
            player.setUri(uri);
        }
        if (pendingSeek != 0) {
            player.seekTo(pendingSeek);
            pendingSeek = 0;
        }
    }

    private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    public final void close() {
        release();
    }

    public final void release() {
        if (player != null) {
            player.release();
        }
        // Removes any queued tick so the ticker does not run after release.
        stopProgressUpdates();
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final void setEventDispatcher(AudioEventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
    }

    public final void setView(ControlBar view) {
        if (view != null) {
            replaceView(view);
        }else {
            replaceView(null);
        }
    }

    /**
     * Detaches the previous bar before storing the new one, so at most one bar drives this player;
     * passing null only detaches.
     */
    public void replaceView(ControlBar view) {
        if (videoView != null) {
            videoView.detach();
        }
        this.videoView = view;
        attachView();
    }

    private void attachView() {
        if (videoView != null) {
            videoView.attachPlayer(this);
            videoView.setEnabled(true);
            videoView.refresh();
        }
    }

    public final void setPlaybackRate(Float playbackRate) {
        this.playbackRate = playbackRate;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
        if (player != null) {
            player.setUri(uri);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public final void setVolume(float volume) {
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void start() {
        ensurePlayer();
        // replay() is called on every start, including the restart made by onCompletion when
        // looping.
        player.replay();
        // A delay of 0 reports at once; from then on the Runnable re-arms itself to whole-second
        // boundaries.
        scheduleProgress(0);
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? player.getBufferPercent() : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public void seekTo(int pos) {
        if (player != null) {
            player.seekTo(pos);
        } else {
            pendingSeek = pos;
        }
    }

    public final float getVolume() {
        return 1f;
    }

    private void scheduleProgress(long delay) {
        if (handler == null) {
            // Lazy creation binds the Handler to the thread of the first call, and every tick runs
            // on that thread.
            handler = new Handler(Looper.myLooper());
        }
        // One ticker at a time
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, delay);
    }

    private int reportProgress() {
        if (player == null) {
            return 0;
        }
        int position = getCurrentPosition();
        int duration = getDuration();
        // While the duration is still 0, no timeupdate is sent, but the position is still returned
        // so the ticker can re-arm. Example: 65400 ms of 180000 ms reports 65 of 180 seconds.
        if (duration > 0) {
            int durationSeconds = duration / 1000;
            notifyProgress(position / 1000, durationSeconds);
        }
        return position;
    }

    private void notifyProgress(int currentTimeSeconds, int durationSeconds) {
        if (eventDispatcher != null) {
            eventDispatcher.fireTimeUpdate(currentTimeSeconds, durationSeconds);
        }
    }
}
