/*
 * Wraps a single VideoView that fills a stack layout and forwards child-view operations and
 * playback calls to it. A PlaybackEventDispatcher is created on the first call to any
 * set*Listening method and installed as the view's callback, so events flow from the player view
 * to the script object that represents this container. Fullscreen moves the container into a
 * reused FullscreenDialog. The fullscreen flag keeps onDetachedFromWindow from stopping playback
 * during that move, so the order in which the flag and the content move are set matters in both
 * directions. Activity results with request codes 1 and 2 pause or play.
 */
package com.evdavex.stable.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.image.CameraEventListener;
import com.evdavex.stable.layout2.StackLayout;
import com.evdavex.stable.media.FullscreenDialog;
import com.evdavex.stable.media.FullscreenListener;
import com.evdavex.stable.referer.ModuleContext;

import java.util.HashMap;
import java.util.Map;

public class VideoContainer extends StackLayout implements FullscreenListener, CameraEventListener {

    private VideoView videoView;
    private FullscreenDialog fullscreenDialog;
    private boolean fullscreen;
    private PlaybackEventDispatcher eventDispatcher;
    private ModuleContext host;

    public VideoContainer(ModuleContext host) {
        super(host.getContext());
        this.host = host;
        videoView = new VideoView(host);
        // super.addView is needed because this class overrides addView to redirect into videoView;
        // calling the override would try to add videoView into itself.
        super.addView(videoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Fullscreen toggles raised by the player view arrive back here through
        // onFullscreenToggle.
        videoView.setFullscreenListener(this);
    }

    @Override
    public void addView(View uiView, int index) {
        // Children added to the container go inside videoView, so the index counts videoView's
        // children, not this layout's.
        videoView.addView(uiView, index);
    }

    public final void setControls(boolean toggle) {
        videoView.setOverlayVisible(toggle);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public final int getDuration() {
        return videoView.getDuration();
    }

    public final float getPlaybackRate() {
        return videoView.getPlaybackRate();
    }

    public final void setLoadedMetadataListening(boolean toggle) {
        // The dispatcher is created on demand, so any listening setter can be the first one
        // called.
        ensureDispatcher();
        eventDispatcher.setMetadataEnabled(toggle);
    }

    public final PlayerState getState() {
        return videoView.getPlayerState();
    }

    public final void setPlayListening(boolean toggle) {
        ensureDispatcher();
        eventDispatcher.setPlayEnabled(toggle);
    }

    public final boolean isPlaying() {
        return videoView.isPlaying();
    }

    public final void setTimeUpdateListening(boolean toggle) {
        ensureDispatcher();
        eventDispatcher.setTimeUpdateEnabled(toggle);
    }

    public final void play() {
        videoView.prepareAndPlay();
    }

    public final void setMuted(boolean toggle) {
        videoView.setMuted(toggle);
    }

    public final void setLoop(boolean toggle) {
        videoView.setLoop(toggle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detach while fullscreen comes from the move into or out of the dialog, so playback
        // must keep running.
        if (isFullscreen()) {
            return;
        }
        stop();
    }

    public void setPaused(boolean paused) {
        // The argument is inverted because the view takes a playing flag rather than a paused
        // flag.
        videoView.setPlaying(!paused);

    }

    @Override
    public void removeView(View uiView) {
        videoView.removeView(uiView);
    }

    @Override
    public void removeViewAt(int index) {
        videoView.removeViewAt(index);
    }

    @Override
    public void onReload() {
        // A reload restarts playback through the same prepare-and-play path as play().
        play();
    }

    public final void setSource(Uri videoUri) {
        videoView.setSource(videoUri);
    }

    public final void setPoster(Uri posterUri) {
        videoView.setPoster(posterUri);
    }

    public final void setAutoplay(boolean autoplay) {
        // Forwards to the view's setAutoplay; this is a different method from setAutoPlay further
        // down, which calls setControls.
        videoView.setAutoplay(autoplay);
    }

    public final void requestFullScreen(int orientation) {
        // A playing video is paused quietly (setAutoPlay(false) forwards to the player view's
        // setControls) and resumed by setPaused(false) once the view has moved.
        boolean paused = isPlaying();
        // Despite its name, paused records whether the video was playing before the switch.
        if (paused) {
            setAutoPlay(false);
        }
        // The dialog is built only once and reused by every later request.
        if (fullscreenDialog == null) {
            Activity activity = ActivityUtil.findActivity(getContext());
            fullscreenDialog = new FullscreenDialog(activity);
            fullscreenDialog.setBackPressListener(new FullscreenDialog.BackPressListener() {

                @Override
                public void onBackPressed() {
                    // With the overlay hidden, back is passed to the script engine as a keyback
                    // event; with it visible, resetOverlay is called instead and no event is
                    // fired.
                    if (videoView != null) {
                        if (!videoView.isOverlayVisible()) {
                            host.getScriptEngine().fireEvent("keyback", createBackKeyEvent());
                        } else {
                            videoView.resetOverlay();
                        }
                    }
                }
            });
        }
        // The flag must be set before showContent moves this view, or the resulting detach would
        // call stop().
        setFullscreen(true);
        fullscreenDialog.showContent(VideoContainer.this, orientation);
        fullscreenDialog.show();
        if (paused) {
            // post defers the resume to a later pass of the UI thread's message queue, after this
            // method and the dialog's show have returned.
            post(new Runnable() {
                @Override
                public void run() {
                    setPaused(false);
                }
            });
        }
    }

    void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setEndedListening(boolean toggle) {
        ensureDispatcher();
        eventDispatcher.setEndedEnabled(toggle);
    }

    public final void setErrorListening(boolean toggle) {
        ensureDispatcher();
        eventDispatcher.setErrorEnabled(toggle);
    }

    public final void setPauseListening(boolean toggle) {
        ensureDispatcher();
        eventDispatcher.setPauseEnabled(toggle);
    }

    public final void setProgressListening(boolean toggle) {
        ensureDispatcher();
        eventDispatcher.setProgressEnabled(toggle);
    }

    public final void setWaitingListening(boolean toggle) {
        ensureDispatcher();
        eventDispatcher.setWaitingEnabled(toggle);
    }

    public final void stop() {
        videoView.stop();
    }

    private Map<String, Object> createBackKeyEvent() {
        // A new map is built for every back press, so the engine never receives a shared instance.
        Map<String, Object> keyBackEvent = new HashMap<>();
        // 4 is Android's KEYCODE_BACK.
        keyBackEvent.put("keyCode", 4);
        keyBackEvent.put("longPress", false);
        return keyBackEvent;
    }

    public final void setPlaybackRate(float rate) {
        videoView.setPlaybackRate(rate);
    }

    public final void setSeekTime(int timeMS) {
        videoView.setSeekTime( timeMS);
    }

    public final void setStartTime(int level) {
        videoView.setStartTime(level);
    }

    boolean isFullscreen() {
        return fullscreen;
    }

    public final void seekTo(int percent) {
        // The value is passed through unchanged; no conversion happens in this class.
        videoView.seekTo(percent);
    }

    public final void setAutoPlay(boolean toggle) {
        videoView.setControls(toggle);
    }

    public final void clear() {
        // Unlike stop, clear calls release on the view.
        videoView.release();
    }

    private final void attachEventDispatcher(PlaybackEventDispatcher dispatcher) {
        // Once set as the view's callback, the dispatcher receives the view's playback events and
        // filters them by its flags.
        videoView.setCallback(dispatcher);

    }

    @Override
    public void onFullscreenToggle(boolean fullscreen) {
        if (fullscreen) {
            // Entering fullscreen from the player view always requests the sensor-based
            // orientation.
            requestFullScreen(VideoView.SENSOR_ORIENTATION);
        } else {
            exitFullScreen();
        }
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Request code 1 pauses and 2 plays; any other code is ignored.
        switch (requestCode) {
            case 1: {
                videoView.pause();
                break;
            }
            case 2:{
                videoView.play();
                break;
            }
        }
    }
    private void ensureDispatcher() {
        if (eventDispatcher == null) {
            // The listener is the script object that the object store associates with this
            // container; it is looked up only once, so later toggles reuse the same dispatcher.
            eventDispatcher = new PlaybackEventDispatcher(host.getObjectStore().typeOf(this));
            attachEventDispatcher(eventDispatcher);
        }
    }
    public final void exitFullScreen() {
        // Nothing happens if fullscreen was never requested, because the dialog only exists after
        // the first request.
        if (fullscreenDialog != null) {
            boolean paused = isPlaying();
            if (paused) {
                setAutoPlay(false);
            }
            // The content is restored before the flag is cleared, so the detach from the dialog
            // still sees fullscreen and skips stop().
            fullscreenDialog.restoreContent();
            fullscreenDialog.dismiss();
            // The flag is cleared only after dismiss, so any detach caused by dismissing is also
            // skipped.
            setFullscreen(false);
            if (paused) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setPaused(false);
                    }
                });
            }
        }
    }

    @Override
    public void onHostDestroy() {
    }

    @Override
    public String toString() {
        // A fixed tag is returned, regardless of the source or state.
        return "[video]";
    }
}
