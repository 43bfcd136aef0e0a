/*
 * A MediaPlayer-backed view that registers itself for all six player callbacks, tracks a
 * PlayerState, and sends state, buffering, position and metadata changes to four listener lists.
 * onPrepared captures the player and applies the stored looping, mute, autoplay and playback-rate
 * settings, so those setters can be called before preparation. While playing, a self-rescheduling
 * task reports the position at whole-second boundaries. When the video size changes, the flex
 * layout parameters are rewritten so the video fills one axis of its parent. createPlayer returns
 * the API 23 subclass, which can change the playback rate, on Android M and later.
 */
package com.evdavex.stable.video;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.media.BaseVideoView;
import com.evdavex.stable.media.VideoController;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.touch.HitAreaLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VideoPlayerView extends BaseVideoView
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {
    protected MediaPlayer mediaPlayer;
    private boolean autoPlay = false;
    private boolean looping = false;
    private boolean muted = false;
    private int videoWidth = 0;
    private int videoHeight = 0;
    // Reports the position and reschedules itself at the next whole second while playing
    private final Runnable timeUpdateTask = new Runnable() {
        @Override
        public void run() {
            int currentPosition = reportProgress();
            if (isPlaying()) {
                // Aligns the next report to a whole second: at position 2350 the delay is 1000 -
                // 350 = 650 ms; at exactly 3000 it is a full 1000 ms.
                long delay = 1000 - currentPosition % 1000;
                postDelayed(timeUpdateTask, delay);
            }
        }
    };

    private void applyBackground(boolean makeTransparent) {
        if (makeTransparent) {
            // Color 0 is fully transparent, so once frames render the default background no longer
            // covers them.
            setBackgroundColor(0);
        } else {
            setBackgroundColor(ColorParser.DEFAULT_COLOR);
        }
    }

    public VideoPlayerView(Context context) {
        super(context);
        // The casts pick the overload for each listener type, because this class implements all of
        // them.
        setOnInfoListener((MediaPlayer.OnInfoListener) this);
        setOnPreparedListener((MediaPlayer.OnPreparedListener) this);
        setOnErrorListener((MediaPlayer.OnErrorListener) this);
        setOnCompletionListener((MediaPlayer.OnCompletionListener) this);
        setOnVideoSizeChangedListener((MediaPlayer.OnVideoSizeChangedListener) this);
        setOnBufferingUpdateListener((MediaPlayer.OnBufferingUpdateListener) this);
        // The field is set directly rather than through setPlayerState, so no listeners are
        // notified of the initial EMPTY state.
        playerState = PlayerState.EMPTY;
    }

    private void startTimeUpdates() {
        // Removing any pending run first guarantees only one copy of the task is ever queued.
        stopTimeUpdates();
        post(timeUpdateTask);
    }

    private void stopTimeUpdates() {
        removeCallbacks(timeUpdateTask);
    }

    public void pauseAndReset(boolean changeState) {
        // With changeState false, the player is paused and updates stop, but no state or buffer
        // change is reported.
        if (changeState) {
            setPlayerState(PlayerState.PAUSE);
            notifyBuffered(0);
        }
        super.pause();
        stopTimeUpdates();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMuted(boolean muted) {
        // The flag is stored so onPrepared can apply it when the player was not yet available
        // here.
        this.muted = muted;
        if (null != mediaPlayer) {
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    public void startPlayback(boolean stateSave) {
        // With stateSave true, PAUSE becomes PLAY and FINISH becomes OPEN; other states are left
        // as they are.
        if (stateSave) {
            notifyBuffered(1);
            if (playerState == PlayerState.PAUSE) {
                setPlayerState(PlayerState.PLAY);
            } else if (playerState == PlayerState.FINISH) {
                setPlayerState(PlayerState.OPEN);
            }
        }
        super.start();
        startTimeUpdates();
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * A seek in milliseconds requested before a source was set; setDataSource applies it and then
     * resets it to 0.
     */
    private int seekOnPrepare;

    public void pauseIfPlaying() {
        // pauseIfPlaying and resumeIfWasPlaying are meant as a pair: resume only restarts playback
        // if this recorded that it had been playing.
        wasPlaying = isPlaying();
        if (wasPlaying) {
            pauseAndReset(true);
        }
    }

    public void resumeIfWasPlaying() {
        if (wasPlaying) {
            startPlayback(true);
        }
    }

    boolean wasPlaying;

    public void release() {
        stopTimeUpdates();
        stopPlayback();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Listeners hear only real changes, since the player can repeat the same percentage.
        if (bufferPercent != percent) {
            bufferPercent = percent;
            notifyBufferChanged();
        }
    }

    /**
     * The player's own buffering percentage, sent to position listeners; separate from
     * bufferedPercent, which holds the 0 or 1 value from notifyBuffered.
     */
    private int bufferPercent;

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayerState(PlayerState.FINISH);
        notifyBuffered(0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setPlayerState(PlayerState.FAIL);
        notifyBuffered(0);
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    private float bufferedPercent;

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            applyBackground(true);
        }
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Buffering end or first frame: not playing gives PAUSE; playing gives PLAY unless
                // the state is already PAUSE, in which case nothing changes.
                if (!player.isPlaying()) {
                    setPlayerState(PlayerState.PAUSE);
                    notifyBuffered(0);
                } else if (PlayerState.PAUSE != playerState) {
                    setPlayerState(PlayerState.PLAY);
                    notifyBuffered(1);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                setPlayerState(PlayerState.STALE);
                notifyBuffered(0);
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only a new player instance is set up; another onPrepared from the same instance does
        // nothing.
        if (mediaPlayer != mp) {
            mediaPlayer = mp;
            mp.setLooping(looping);
            notifyMetadata(mp.getVideoWidth(), mp.getVideoHeight(), mp.getDuration());
            setPlayerState(PlayerState.READY);

            if (autoPlay) {
                start();
            }
            // Updates start even without autoplay; the task then reports once and stops
            // rescheduling, because the player is not playing.
            startTimeUpdates();
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
            // A null rate means none was ever set, so the player keeps its default speed.
            if (null != playbackRate) {
                applyPlaybackRate(playbackRate);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        setClipBounds(new Rect(0, 0, w, h));
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            // The parent's current size is used, since that is the space the video has to fill.
            adjustLayout(((View) getParent()).getWidth(), ((View) getParent()).getHeight());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // On API 28 and lower, only changes to VISIBLE are passed on
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && visibility != VISIBLE) {
            return;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    static VideoPlayerView createPlayer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new VideoViewApi23(context);
        } else {
            return new VideoPlayerView(context);
        }
    }

    private void adjustLayout(int width, int height) {
        if (videoWidth > 0 && videoHeight > 0) {
            final FlexContainer.FlexLayoutParams params = (FlexContainer.FlexLayoutParams) getLayoutParams();
            // Without layout params there is nothing to adjust, so the view is left unchanged.
            if (params == null) {
                return;
            }
            // Cross-multiplying compares aspect ratios without division: a 1920x1080 video in a
            // 1000x1000 parent gives 1,920,000 against 1,080,000, so the width is set to 100% and
            // the height to auto; equal ratios change neither.
            int widthFull = videoWidth * height;
            int heightFull = videoHeight * width;
            if (widthFull < heightFull) {
                // to remove horizontal bars (bars on top and bottom)
                params.setWidthPercent("auto");
                params.setHeightPercent("100%");
                params.setPositionLeftPercent("auto");
                params.setPositionRightPercent("auto");
            } else if (widthFull > heightFull) {
                // to remove vertical bars (bars on the left and right)
                params.setWidthPercent("100%");
                params.setHeightPercent("auto");
                params.setPositionTopPercent("auto");
                params.setPositionBottomPercent("auto");
            }
            setLayoutParams(params);
            ((HitAreaLayout)getParent()).onChildRequestLayout(VideoPlayerView.this);
        }
    }

    private int reportProgress() {
        if (mediaPlayer == null) {
            return 0;
        }
        int position = getCurrentPosition();
        int duration = getDuration();
        // A zero or unknown duration skips the report and avoids division by zero, but the
        // position is still returned for scheduling.
        if (duration > 0) {
            // The long multiplier keeps 1000 * position from overflowing an int; for example,
            // 45,000 ms of a 180,000 ms clip gives 250.
            int permille = (int) (1000L * position / duration);
            notifyPosition(position, duration, permille);
        }
        return position;
    }
    public void setVideoSize(int width, int height){
        // Ignored until onVideoSizeChanged has recorded a nonzero size, because the ratio cannot
        // be computed before then.
        if (videoWidth > 0 && videoHeight > 0) {
            adjustLayout(width, height);
        }
    }

    private void notifyBufferChanged() {
        for (int i = 0; i < positionListeners.size(); i++) {
            positionListeners.get(i).onBufferPercentChanged(bufferPercent);
        }
    }

    private Float playbackRate;

    public void setPlaybackRate(Float rate) {
        if (playbackRate != rate) {
            // The stored value is also re-applied in onPrepared, so a rate set before preparation
            // still takes effect.
            playbackRate = rate;
            applyPlaybackRate(playbackRate);
        }
    }

    public float getPlaybackRate() {
        // 1 is reported while no rate has been set.
        return playbackRate != null ? playbackRate : 1f;
    }

    /**
     * A no-op here; VideoViewApi23 overrides it to change the speed on newer Android versions.
     */
    protected void applyPlaybackRate(float rate) {

    }


    private final List<PlayerStateListener> stateListeners = new ArrayList<>();

    public void addStateListener(PlayerStateListener stateListener) {
        stateListeners.add(stateListener);
    }

    public float getBufferedPercent() {
        return bufferedPercent;
    }

    private final List<PositionListener> positionListeners = new ArrayList<>();
    private final List<BufferProgressListener> bufferListeners = new ArrayList<>();
    private final List<MetadataListener> metadataListeners = new ArrayList<>();

    public void addPositionListener(PositionListener listener) {
        positionListeners.add(listener);
    }

    public void addBufferListener(BufferProgressListener listener) {
        bufferListeners.add(listener);

    }

    public void addMetadataListener(MetadataListener listener) {
        metadataListeners.add(listener);

    }

    private PlayerState playerState;

    protected void setPlayerState(PlayerState state) {
        // Listeners are called only when the state actually changes.
        if (this.playerState != state) {
            this.playerState = state;
            for (int i = 0; i < stateListeners.size(); i++) {
                stateListeners.get(i).onStateChanged(playerState);
            }
        }
    }

    protected void notifyBuffered(int percent) {
        // Unlike the state, the buffered value is sent to listeners even when it repeats.
        bufferedPercent = percent;
        for (int i = 0; i < bufferListeners.size(); i++) {
            bufferListeners.get(i).onBufferProgress((int) percent);
        }
    }

    private void notifyMetadata(int width, int height, int duration) {
        for (int i = 0; i < metadataListeners.size(); i++) {
            metadataListeners.get(i).onMetadataLoaded(width, height, duration);
        }
    }

    private void notifyPosition(int position, int duration, int permille) {
        for (int i = 0; i < positionListeners.size(); i++) {
            positionListeners.get(i).onPositionChanged(position, duration, permille);
        }
    }

    public static interface PositionListener {
        void onPositionChanged(int position, int duration, int permille);

        void onBufferPercentChanged(int bufferPercent);
    }

    public static interface MetadataListener {
        void onMetadataLoaded(int width, int height, int duration);
    }

    public static interface BufferProgressListener {
        void onBufferProgress(int percent);
    }

    public void setDataSource(Uri uri, Map<String, String> headers) {
        // A null URI drops the player reference and reports EMPTY, so a later prepare is treated
        // as a new player.
        if (uri == null) {
            mediaPlayer = null;
            setPlayerState(PlayerState.EMPTY);
        } else {
            setPlayerState(PlayerState.OPEN);
            setVideoUri(uri, headers);
            // A seek requested before a source existed is applied right after the new URI is set,
            // then cleared.
            if (seekOnPrepare > 0) {
                seekTo(seekOnPrepare);
                seekOnPrepare = 0;
            }
        }
    }

    public void setController(VideoController controller) {
        if (controller != null) {
            attachController(controller);
        } else {
            attachController((VideoController) null);
        }
    }

    public void seekToPosition(int time_ms) {
        // The value is stored even when it is 0 or less, which clears any pending seek; only a
        // positive time also seeks at once.
        seekOnPrepare = time_ms;
        if (time_ms > 0) {
            seekTo(time_ms);
        }
    }

}
