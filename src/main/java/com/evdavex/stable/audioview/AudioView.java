/*
 * Audio element view: a StackLayout that holds one AudioPlayer and, once controls have been set, a
 * ControlBar child. Attribute setters pass straight to the player. Event setters first create the
 * AudioEventDispatcher and hand it to the player. play, pause and seekTo act on the player and
 * then refresh the bar if it exists. release() closes the player and is what the component calls
 * on detach.
 */
package com.evdavex.stable.audioview;

import android.net.Uri;
import android.view.ViewGroup;

import com.evdavex.stable.layout2.StackLayout;
import com.evdavex.stable.videocontrol.ControlBar;
import com.evdavex.stable.referer.ModuleContext;

/**
 * Audio element. The optional ControlBar acts only as a control panel, shown when controls are
 * enabled.
 */
public class AudioView extends StackLayout {

    private AudioPlayer audioPlayer;
    private AudioEventDispatcher eventDispatcher;
    /**
     * Created by the first setControls call and kept as a child afterwards, even if controls are
     * later turned off.
     */
    private ControlBar videoView;
    protected ModuleContext host;

    public AudioView(ModuleContext host) {
        super(host.getContext());
        this.host = host;
        audioPlayer = new AudioPlayer(host.getContext());
    }

    public final void setAutoplay(boolean autoplay) {
        this.audioPlayer.setAutoPlay(autoplay);
    }

    public final void setControls(boolean controls) {
        applyControls(controls);
    }

    public void setEndedEnabled(boolean enabled) {
        // The player has no dispatcher until the first event setter runs, so callbacks before that
        // produce no script events.
        ensureEventDispatcher();
        eventDispatcher.setEndedEnabled(enabled);
    }

    public final void setErrorEnabled(boolean enabled) {
        ensureEventDispatcher();
        eventDispatcher.setErrorEnabled(enabled);
    }

    public final void setLooping(boolean looping) {
        audioPlayer.setLooping(looping);
    }

    public final void setMuted(boolean mute) {
        audioPlayer.setMuted(mute);
    }

    public final void setPauseEnabled(boolean enabled) {
        ensureEventDispatcher();
        eventDispatcher.setPauseEnabled(enabled);
    }

    public final void setPlayEventEnabled(boolean enabled) {
        ensureEventDispatcher();
        eventDispatcher.setPlayEnabled(enabled);
    }

    public final void setProgressEnabled(boolean enabled) {
        ensureEventDispatcher();
        eventDispatcher.setProgressEnabled(enabled);
    }

    public final void setTimeUpdateEnabled(boolean enabled) {
        ensureEventDispatcher();
        eventDispatcher.setTimeUpdateEnabled(enabled);
    }

    public final void setWaitingEnabled(boolean enabled) {
        ensureEventDispatcher();
        eventDispatcher.setWaitingEnabled(enabled);
    }

    public final void setVolume(float volume) {
        audioPlayer.setVolume(volume);
    }

    public final void setPlaybackRate(float playbackRate) {
        audioPlayer.setPlaybackRate(Float.valueOf(playbackRate));
    }

    public final float getPlaybackRate() {
        return audioPlayer.getVolume();
    }

    public final void setSource(Uri uri) {
        audioPlayer.setUri(uri);
    }

    public final void play() {
        audioPlayer.start();
        if (this.videoView != null) {
            // The refresh comes after the player call so the bar shows the new playing state.
            this.videoView.refresh();
        }
    }

    public final void pause() {
        audioPlayer.pause();
        if (this.videoView != null) {
            this.videoView.refresh();
        }
    }

    public final void seekTo(int position) {
        audioPlayer.seekTo(position);
        // position is in milliseconds; if the player has not been built yet, it is held until the
        // first play.
        if (this.videoView != null) {
            this.videoView.refresh();
        }
    }

    public final int getDuration() {
        return audioPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return audioPlayer.getCurrentPosition();
    }

    public final void release() {
        audioPlayer.close();
    }

    @Override
    public String toString() {
        return "[audio]";
    }

    private void ensureEventDispatcher() {
        if (eventDispatcher == null) {
            // The handler is the ScriptObject that the host's object store returns for this view.
            // It is fixed when the dispatcher is created and never replaced.
            eventDispatcher = new AudioEventDispatcher(host.getObjectStore().typeOf(this));
            audioPlayer.setEventDispatcher(eventDispatcher);
        }
    }

    private void applyControls(boolean controls) {
        // Only the first call builds the bar, sizes it to fill the layout and adds it; later calls
        // only change whether the player is attached to it.
        if (videoView == null) {
            videoView = new ControlBar(getContext());
            videoView.setBackgroundColor(0xFF484848);
            videoView.initControls();
            videoView.initSurface();
            StackLayoutParams layoutParams = new StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(layoutParams);
            addView(videoView);
        }
        if (audioPlayer != null) {
            // Passing null detaches the bar from the player, so the bar stops being driven even
            // though it stays in the layout.
            if (!controls) {
                audioPlayer.setView((ControlBar) null);
            } else {
                audioPlayer.setView(videoView);
            }
        }
    }
}
