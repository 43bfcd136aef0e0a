package com.evdavex.stable.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Map;

/**
 * A SurfaceView that plays a video through a MediaPlayer. The player is made as soon as a source
 * is set and shows its picture once the surface exists; start, pause and seek asked for before it
 * is prepared are carried out when it is.
 */
public class BaseVideoView extends SurfaceView implements SurfaceHolder.Callback, VideoController.MediaPlayerControl {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private MediaPlayer player;
    private int state = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int seekWhenPrepared;
    private int bufferPercentage;
    private SurfaceHolder surfaceHolder;
    private VideoController controller;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;

    public BaseVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    /**
     * Loads a new source (with request headers for network sources); the old one is released.
     */
    public void setVideoUri(Uri uri, Map<String, String> headers) {
        releasePlayer(false);
        seekWhenPrepared = 0;
        bufferPercentage = 0;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared(mp);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_ERROR;
                targetState = STATE_ERROR;
                refreshController();
                return errorListener == null || errorListener.onError(mp, what, extra);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_COMPLETED;
                targetState = STATE_COMPLETED;
                refreshController();
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (sizeChangedListener != null) {
                    sizeChangedListener.onVideoSizeChanged(mp, width, height);
                }
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            mp.setDataSource(getContext(), uri, headers);
            if (surfaceHolder != null) {
                mp.setDisplay(surfaceHolder);
            }
            mp.setScreenOnWhilePlaying(true);
            mp.prepareAsync();
            state = STATE_PREPARING;
        } catch (Exception e) {
            // A source that cannot be opened is reported like a playback error.
            state = STATE_ERROR;
            targetState = STATE_ERROR;
            if (errorListener != null) {
                errorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        state = STATE_PREPARED;
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
        int seek = seekWhenPrepared;
        if (seek != 0) {
            seekTo(seek);
        }
        if (targetState == STATE_PLAYING) {
            start();
        }
        refreshController();
    }

    private boolean isInPlaybackState() {
        return player != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            player.start();
            state = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
        refreshController();
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            state = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
        refreshController();
    }

    /**
     * Stops and releases the player; a new source must be set to play again.
     */
    public void stopPlayback() {
        releasePlayer(true);
    }

    private void releasePlayer(boolean clearTarget) {
        if (player != null) {
            try {
                player.reset();
            } catch (IllegalStateException e) {
                // a player in error can only be released
            }
            player.release();
            player = null;
            state = STATE_IDLE;
            if (clearTarget) {
                targetState = STATE_IDLE;
            }
            refreshController();
        }
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            player.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Hands this player to a control panel; the panel attached before lets go of it.
     */
    public void attachController(VideoController controller) {
        if (this.controller != null && this.controller != controller) {
            this.controller.detach();
        }
        this.controller = controller;
        if (controller != null) {
            controller.attachPlayer(this);
        }
    }

    private void refreshController() {
        if (controller != null) {
            controller.refresh();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The player outlives its surface (the view may move into a full-screen dialog); it only loses
     * its picture until the next surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
