package com.evdavex.stable.videocontrol;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdavex.stable.media.VideoController;

import java.util.Locale;

/**
 * The control panel of video and audio elements: a play/pause button, the current time, a seek bar,
 * the duration and (for video) a full-screen button. While a video plays the buttons hide after a
 * few seconds; a tap on the bar shows them again.
 */
public class ControlBar extends LinearLayout implements VideoController, View.OnClickListener {
    private static final long HIDE_DELAY_MS = 3000L;
    private static final long REFRESH_MS = 500L;

    private VideoController.MediaPlayerControl player;
    private VideoListener listener;
    private TextView playButton;
    private TextView timeText;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView fullscreenButton;
    private boolean fullscreen;
    private boolean controlsShown = true;
    private boolean dragging;
    private boolean wasPlaying;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (player != null && player.isPlaying()) {
                postDelayed(this, REFRESH_MS);
            }
        }
    };

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null && player != null && player.isPlaying() && !dragging) {
                showControls(false);
            }
        }
    };

    public ControlBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
    }

    /**
     * Builds the buttons, times and seek bar (once).
     */
    public void initControls() {
        if (playButton != null) {
            return;
        }
        playButton = newLabel("Play");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        timeText = newLabel(formatTime(0));
        seekBar = new SeekBar(getContext());
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null && player.getDuration() > 0) {
                    timeText.setText(formatTime((int) ((long) player.getDuration() * progress / 1000)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (player != null && player.getDuration() > 0) {
                    player.seekTo((int) ((long) player.getDuration() * bar.getProgress() / 1000));
                }
                scheduleHide();
            }
        });
        durationText = newLabel(formatTime(0));
        fullscreenButton = newLabel("Full");
        fullscreenButton.setVisibility(listener != null ? VISIBLE : GONE);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fullscreen = !fullscreen;
                fullscreenButton.setText(fullscreen ? "Exit" : "Full");
                if (listener != null) {
                    listener.onFullscreenToggle(fullscreen);
                }
            }
        });
        addView(playButton);
        addView(timeText);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(durationText);
        addView(fullscreenButton);
        refresh();
    }

    /**
     * Makes the bar itself answer taps: they show hidden buttons and are passed to the element.
     */
    public void initSurface() {
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Works for a video element: builds the controls and answers taps.
     */
    public void attachTo(VideoListener listener) {
        this.listener = listener;
        initControls();
        initSurface();
        fullscreenButton.setVisibility(VISIBLE);
    }

    @Override
    public void attachPlayer(VideoController.MediaPlayerControl player) {
        this.player = player;
        initControls();
        refresh();
    }

    @Override
    public void detach() {
        removeCallbacks(refreshTask);
        removeCallbacks(hideTask);
        player = null;
        refresh();
    }

    @Override
    public void refresh() {
        if (playButton == null) {
            return;
        }
        boolean playing = player != null && player.isPlaying();
        playButton.setText(playing ? "Pause" : "Play");
        int duration = player != null ? Math.max(player.getDuration(), 0) : 0;
        int position = player != null ? player.getCurrentPosition() : 0;
        durationText.setText(formatTime(duration));
        if (!dragging) {
            timeText.setText(formatTime(position));
            seekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        }
        seekBar.setSecondaryProgress(player != null ? player.getBufferPercentage() * 10 : 0);
        removeCallbacks(refreshTask);
        if (playing) {
            postDelayed(refreshTask, REFRESH_MS);
            if (!wasPlaying) {
                scheduleHide();
            }
        }
        wasPlaying = playing;
    }

    /**
     * Shows the buttons again and restarts the hiding delay.
     */
    public void reset() {
        showControls(true);
        scheduleHide();
    }

    @Override
    public void onClick(View v) {
        if (!controlsShown) {
            reset();
        }
        if (listener != null) {
            listener.onTap();
        }
    }

    private void togglePlay() {
        if (player == null) {
            // No player yet: the element builds one and starts it.
            if (listener != null) {
                listener.onTap();
            }
        } else if (player.isPlaying()) {
            if (player.canPause()) {
                player.pause();
            }
        } else {
            player.start();
        }
        refresh();
    }

    private void showControls(boolean shown) {
        if (controlsShown == shown || playButton == null) {
            return;
        }
        controlsShown = shown;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != fullscreenButton || listener != null) {
                child.setVisibility(shown ? VISIBLE : INVISIBLE);
            }
        }
        if (listener != null) {
            listener.onOverlayChanged(shown);
        }
    }

    private void scheduleHide() {
        removeCallbacks(hideTask);
        postDelayed(hideTask, HIDE_DELAY_MS);
    }

    private TextView newLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(12f);
        int padding = Math.round(6 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, 0, padding, 0);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refreshTask);
        removeCallbacks(hideTask);
        wasPlaying = false;
        super.onDetachedFromWindow();
    }
}
