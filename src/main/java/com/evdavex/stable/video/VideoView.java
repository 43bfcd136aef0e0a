/*
 * Stores every playback setting in a field and forwards it to the player only while one exists.
 * createPlayer copies those fields in, registers this view as metadata, state and position
 * listener, and loads any stored source. prepareAndPlay builds the player on demand. It runs when
 * autoplay is turned on, when a new source arrives with autoplay on, or on a tap when no
 * VideoListener is set. Player callbacks are passed to the PlaybackEventDispatcher given to
 * setCallback. Overlay and full-screen events go to the VideoListener and the FullscreenListener.
 */
package com.evdavex.stable.video;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.evdavex.stable.image.DrawableCallback;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.image3.NetworkImageView;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.media.FullscreenListener;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.videocontrol.ControlBar;
import com.evdavex.stable.videocontrol.VideoListener;
import com.evdavex.stable.touch.HitAreaLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Android view that hosts the poster image, a lazily created player and the control overlay, and
 * turns player events into PlaybackEventDispatcher calls. Settings made before the player exists are kept in
 * fields and applied when it is created.
 */
class VideoView extends HitAreaLayout implements PlayerStateListener, VideoPlayerView.PositionListener,
    VideoPlayerView.MetadataListener, VideoListener {
  /**
   * On API 18 and up this is USER_LANDSCAPE, which respects the user's rotation lock; older
   * versions fall back to SENSOR_LANDSCAPE.
   */
  public static final int SENSOR_ORIENTATION =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
          ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
          : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
  private PlaybackEventDispatcher callback;
  private FullscreenListener fullscreenListener;
  private VideoListener listener;
  /**
   * Set true the first time createPlayer runs and never cleared, so the player is built at most
   * once per view.
   */
  private boolean playerReady;
  private VideoPlayerView player;
  private boolean autoplay = false;
  private boolean muted = false;
  private boolean loop = false;
  private boolean overlayVisible = true;
  private Uri sourceUri;
  private ControlBar overlay;
  private int initialTime;
  private NetworkImageView poster;
  private float playbackRate = 1;
  private int seekTime;

  public VideoView(ModuleContext context) {
    super(context);
    initViews();
  }

  private void initViews() {
    // Poster image, hidden until a poster has been loaded
    poster = new NetworkImageView(getModuleContext());
    poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
    FlexContainer.FlexLayoutParams params = new FlexContainer.FlexLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.setPositionType(2);
    params.setWidthPercent("100%");
    params.setHeightPercent("100%");
    poster.setLayoutParams(params);
    poster.setVisibility(GONE);
    addView(poster);
  }

  private void createPlayer() {
    if (playerReady) {
      return;
    }
    playerReady = true;
    player = VideoPlayerView.createPlayer(getContext());
    player.setMuted(muted);
    player.setLooping(loop);
    // The cached values are pushed in here because each setter skips the player while it is null.
    player.seekToPosition(initialTime);
    player.setPlaybackRate(playbackRate);
    player.setAutoPlay(autoplay);
    player.addMetadataListener(this);
    player.addStateListener(this);
    player.addPositionListener(this);
    player.setZOrderOnTop(true);
    player.setZOrderMediaOverlay(true);
    /*默认是与父亲同样大小*/
    FlexContainer.FlexLayoutParams params = new FlexContainer.FlexLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.order = 2;
    params.setWidthPercent("100%");
    params.setHeightPercent("auto");
    params.setMinWidthPercent("auto");
    params.setMinHeightPercent("auto");
    player.setLayoutParams(params);
    // Index 0 makes the player the first child, ahead of the poster and any control bar.
    addView(player, 0);
    // Run now so an existing control bar is set as the player's controller, a step updateOverlay
    // skips while the player is null.
    updateOverlay(overlayVisible);
    Uri sourceUri = this.sourceUri;
    if (sourceUri != null) {
      loadSource(sourceUri);
    }
  }

  private void loadSource(Uri sourceUri) {
    Map<String, String> headers = new HashMap<>();
    // The referer header carries the source URI itself, so a video is requested with its own
    // address as referer.
    headers.put("referer", sourceUri.toString());
    player.setDataSource(sourceUri, headers);
  }

  /**
   * Builds the control bar once and afterwards only adds or removes it. A bar is added only when
   * it has no parent, because adding a view that already has one throws.
   */
  private void updateOverlay(boolean visible) {
    if (overlay == null) {
      overlay = new ControlBar(getContext());
      FlexContainer.FlexLayoutParams params = new FlexContainer.FlexLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      params.setWidthPercent("100%");
      params.setHeight(StyleResolver.fontIdToPx(44));
      params.setPositionType(2);
      params.setMarginLeft(0f);
      params.setMarginTop(0f);
      overlay.setLayoutParams(params);
    }
    if (!visible) {
      removeView(overlay);
      if (player != null) {
        // The controller is detached as well, so the player no longer drives the hidden bar.
        player.setController(null);
      }
    } else {
      if (overlay.getParent() == null) {
        addView(overlay);
        overlay.attachTo(this);
      }
      if (player != null) {
        player.setController(overlay);
      }
    }
  }

  public final boolean isOverlayVisible() {
    return overlayVisible;
  }

  public final void release() {
    if (player != null) {
      player.release();
      removeView(player);
      player = null;
    }
  }

  /**
   * Routed through onStateChanged so it dispatches the same event as a pause reported by the
   * player.
   */
  public void onPause() {
    onStateChanged(PlayerState.PAUSE);
  }

  public void onPlay() {
    onStateChanged(PlayerState.PLAY);
  }

  /**
   * Defaults while no player exists: position 0, duration -1, rate 1, state EMPTY and not playing.
   */
  public final int getCurrentPosition() {
    if (player != null) {
      return player.getCurrentPosition();
    }
    return 0;
  }

  public final int getDuration() {
    if (player != null) {
      return player.getDuration();
    }
    return -1;
  }

  public final float getPlaybackRate() {
    if (player != null) {
      return player.getPlaybackRate();
    }
    return 1;
  }

  public final PlayerState getPlayerState() {
    if (player != null) {
      return player.getPlayerState();
    }
    return PlayerState.EMPTY;
  }

  public final boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  public final void play() {
    if (player != null) {
      player.startPlayback(true);
    }
  }

  public final void pause() {
    if (player != null) {
      player.pauseAndReset(true);
    }
  }

  public final void resetOverlay() {
    if (overlay != null) {
      overlay.reset();
    }
  }

  /**
   * Builds the player on first use, then starts it in either case.
   */
  public final void prepareAndPlay() {
    if (playerReady) {
      setPlaying(true);
    } else {
      createPlayer();
      setPlaying(true);
    }
  }

  public final void stop() {
    if (player != null) {
      player.release();
    }
  }

  /**
   * false pauses the player quietly (no state change is reported), true resumes it the same way;
   * used while the view moves in and out of full screen.
   */
  public final void setControls(boolean controls) {
    if (player != null) {
      if (controls) {
        player.startPlayback(false);
      } else {
        player.pauseAndReset(false);
      }
    }
  }

  public final void setAutoplay(boolean autoplay) {
    this.autoplay = autoplay;
    if (player != null) {
      player.setAutoPlay(autoplay);
    }
    // Turning autoplay on starts playback at once, building the player if there is none; turning
    // it off does not pause.
    if (this.autoplay) {
      prepareAndPlay();
    }
  }

  public final void setOverlayVisible(boolean overlayVisible) {
    this.overlayVisible = overlayVisible;
    updateOverlay(overlayVisible);
  }

  public final void setMuted(boolean muted) {
    this.muted = muted;
    if (player != null) {
      player.setMuted(muted);
    }
  }

  public final void setLoop(boolean loop) {
    this.loop = loop;
    if (player != null) {
      player.setLooping(loop);
    }
  }

  public void setPlaying(boolean value) {
    if (player != null) {
      if (value) {
        player.startPlayback(true);
      } else {
        player.pauseAndReset(true);
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Posted so the overlay update runs on a later main-loop pass, after attaching has finished.
    post(new Runnable() {
      @Override
      public void run() {
        updateOverlay(overlayVisible);
      }
    });
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (player != null) {
      // Sizes are forwarded only while a player exists.
      player.setVideoSize(w, h);
    }
  }

  public final void setSeekTime(int seekTime) {
    this.seekTime = seekTime;
    // A zero or negative time, or one set before the player exists, is stored but causes no seek;
    // 3000 seeks only if the player is already built.
    if (seekTime > 0 && player != null) {
      seekTo(seekTime);
    }
  }

  public final void setPlaybackRate(float rate) {
    // An unchanged rate is skipped; a new rate is cached so createPlayer can apply it later.
    if (playbackRate != rate) {
      playbackRate = rate;
      if (player != null) {
        player.setPlaybackRate(rate);
      }
    }
  }

  public final void seekTo(int position) {
    if (player != null) {
      player.seekTo(position);
    }
  }

  public final void setStartTime(int startTime) {
    // Kept for createPlayer, which seeks to it when building the player, and applied at once if
    // the player already exists.
    this.initialTime = startTime;
    if (player != null) {
      player.seekToPosition(initialTime);
    }
  }

  @Override
  public void onTap() {
    // A registered VideoListener takes the tap instead; otherwise a tap starts playback.
    if (listener != null) {
      listener.onTap();
    } else {
      prepareAndPlay();
    }
  }

  public void onSeek(int pos) {

  }

  public final void setSource(Uri src) {
    // Null and the current URI are ignored, so rebinding the same src does not reload. A new
    // source loads now only if the player exists; otherwise createPlayer loads it from the field
    // later.
    if (src != null && !src.equals(sourceUri)) {
      sourceUri = src;
      if (playerReady && player != null) {
        loadSource(sourceUri);
      }
      // With autoplay on, a new source also starts playback, building the player if needed.
      if (autoplay) {
        prepareAndPlay();
      }
    }
  }

  private void loadPoster(String url) {
    // Loaded without the image cache; the poster stays hidden until the drawable arrives.
    ImageRequest request = ImageRequest.ofNoCache(url);
    getModuleContext().getImageLoader().load(request, new DrawableCallback() {
      @Override
      public void onLoaded(Drawable drawable) {
        poster.showDrawable(drawable);
        poster.setVisibility(VISIBLE);
      }
    });
  }

  public final void setPoster(Uri value) {
    // A null poster is ignored, so a poster already shown stays visible.
    if (value == null) {
      return;
    }
    loadPoster(value.toString());
  }

  @Override
  public void onBufferPercentChanged(int progress) {
    if (callback != null) {
      callback.dispatchProgress(progress);
    }
  }

  @Override
  public void onMetadataLoaded(int width, int height, int duration) {
    if (callback != null) {
      callback.dispatchMetadata(width, height, duration);
    }
  }

  @Override
  public void onStateChanged(PlayerState state) {
    // Need to hide poster when playing
    if (state == PlayerState.PLAY && poster.isShown()) {
      poster.setVisibility(GONE);
    }
    if (callback != null) {
      // States not listed here, such as EMPTY, dispatch nothing.
      switch (state) {
        case PLAY:
          callback.dispatchPlay();
          break;
        case PAUSE:
          callback.dispatchPause();
          break;
        case FINISH:
          callback.dispatchEnded();
          break;
        case FAIL:
          callback.dispatchError();
          break;
        case STALE:
          callback.dispatchWaiting();
          break;
      }
    }
  }

  @Override
  public void onPositionChanged(int position, int duration, int permille) {
    if (callback != null) {
      // The permille value is not passed on; only position and duration reach the dispatcher.
      callback.dispatchTimeUpdate(position, duration);
    }
  }

  @Override
  public void onOverlayChanged(boolean visible) {
    // Overlay and full-screen changes are only relayed, and are dropped when no listener is set.
    if (listener != null) {
      listener.onOverlayChanged(visible);
    }
  }

  public final void setCallback(PlaybackEventDispatcher listener) {
    this.callback = listener;
  }

  public final void setFullscreenListener(FullscreenListener fullscreenListener) {
    this.fullscreenListener = fullscreenListener;
  }

  @Override
  public void onFullscreenToggle(boolean fullscreen) {
    if (fullscreenListener != null) {
      fullscreenListener.onFullscreenToggle(fullscreen);
    }
  }

  public final void setListener(VideoListener listener) {
    this.listener = listener;
  }
}
