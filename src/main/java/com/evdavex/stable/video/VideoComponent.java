/*
 * Binds the "video" element to VideoContainer views. createView builds each view and registers it
 * for activity results, and detachView undoes that registration. The six script commands are
 * exposed through a method proxy and carried out in handleCustomMethod. Event attributes become
 * listening flags on the view. Property binding and reads all go to one shared
 * VideoPropertyHandler.
 */
package com.evdavex.stable.video;

import android.content.pm.ActivityInfo;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

public class VideoComponent extends ViewComponent2<VideoContainer> {
  /**
   * Names the script proxy exposes; each has a matching case in handleCustomMethod, so a command
   * added here needs a case there too.
   */
  private static String[] COMMANDS = new String[]{"play", "pause", "stop", "seek",
      "requestFullScreen", "exitFullScreen"};
  /**
   * Created once per component and returned for every view, so it is shared by all views of this
   * component.
   */
  private final VideoPropertyHandler propertyHandler;

  public VideoComponent(ModuleContext context) {
    super(context);
    propertyHandler = new VideoPropertyHandler(context);
  }

  @Override
  public VideoContainer createView(JsonMap properties) {
    VideoContainer view = new VideoContainer(getHost());
    getHost().addActivityResultListener(view);
    return view;
  }

  @Override
  public final Object getBridgeObject() {
    return ViewUtils.buildJsMethodProxy(COMMANDS);
  }

  @Override
  public VideoPropertyHandler getAccessor(VideoContainer view) {
    return propertyHandler;
  }

  /**
   * Maps the direction in degrees to an Android orientation: a missing value gives USER, 0 gives
   * portrait, 90 landscape and -90 reverse landscape, and any other value, such as 180, falls
   * through to VideoView.SENSOR_ORIENTATION.
   */
  private int parseDirection(JsonMap properties) {
    Integer direction = properties.getInt("direction");
    if (direction == null) {
      return ActivityInfo.SCREEN_ORIENTATION_USER;
    }
    if (direction == 0) {
      // Portrait
      return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    if (90 == direction) {
      // Landscape
      return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
    if (-90 == direction) {
      // Reverse landscape
      return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }
    return VideoView.SENSOR_ORIENTATION;
  }

  @Override
  public Object handleCustomMethod(VideoContainer view, String method, JsonMap properties,
      JsEmitter callback) {
    switch (method) {
      case "play":
        view.play();
        break;
      case "pause":
        view.setPaused(true);
        break;
      case "stop":
        view.stop();
        break;
      case "seek":
        // The position is in seconds, like the currentTime property; a bare number argument
        // comes under js_parameters.
        Integer position = properties.getInt("position");
        // Example: seek(12) arrives as js_parameters 12 with no position key, so 12 is read here
        // and becomes a seek to 12000 ms below; with neither key the call does nothing.
        if (position == null) {
          position = properties.getInt("js_parameters");
        }
        if (position != null) {
          view.seekTo(position * 1000);
        }
        break;
      case "requestFullScreen":
        view.requestFullScreen(parseDirection(properties));
        break;
      case "exitFullScreen":
        view.exitFullScreen();
        break;
      default:
        break;
    }
    // Every command, known or not, returns null to the script.
    return null;
  }

  @Override
  public void handleCustomAttr(String prop, VideoContainer view, String key, boolean add) {
    switch (key) {
      case "progress":
        view.setProgressListening(add);
        break;
      case "loadedmetadata":
        view.setLoadedMetadataListening(add);
        break;
      case "play":
        view.setPlayListening(add);
        break;
      case "ended":
        view.setEndedListening(add);
        break;
      case "error":
        view.setErrorListening(add);
        break;
      case "pause":
        view.setPauseListening(add);
        break;
      case "waiting":
        view.setWaitingListening(add);
        break;
      case "timeupdate":
        view.setTimeUpdateListening(add);
        break;
      default:
        // Any key that is not one of these eight video events is left to the base class.
        super.handleCustomAttr(prop, view, key, add);
        break;
    }
  }

  @Override
  public void detachView(VideoContainer view) {
    // Unregistered before clear so no activity result reaches a view that is being torn down.
    getHost().removeActivityResultListener(view);
    view.clear();
    super.detachView(view);
  }

  @Override
  public String getName() {
    return "video";
  }
}
