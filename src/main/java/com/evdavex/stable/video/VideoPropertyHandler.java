/*
 * Routes each bound key through applyProperty to an apply method that reads its own value from the
 * map, and skips unknown keys. Time values arrive in seconds and are passed on in milliseconds.
 * src and poster strings become Uris, and relative paths are resolved against the page's assets.
 * getProperty answers four live names itself and passes every other name to the base class.
 */
package com.evdavex.stable.video;

import android.net.Uri;

import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;
import com.evdavex.stable.view.ViewUtils;

/**
 * Applies bound properties to a VideoContainer and reads live values back for script.
 */
public class VideoPropertyHandler extends ViewComponent<VideoContainer> {
  public VideoPropertyHandler(ModuleContext context) {
    super(context);
  }

  private void applyAutoplay(VideoContainer view, JsonMap properties) {
    // A value BooleanParser cannot read yields null and leaves the view's setting unchanged;
    // controls, loop and muted follow the same rule.
    Boolean value = BooleanParser.parseBoolean(properties.getObject("autoplay"));
    if (value != null) {
      view.setAutoplay(value);
    }
  }

  private void applyControls(VideoContainer view, JsonMap properties) {
    Boolean value = BooleanParser.parseBoolean(properties.getObject("controls"));
    if (value != null) {
      view.setControls(value);
    }

  }

  private void applyCurrentTime(VideoContainer view, JsonMap properties) {
    // Seconds to milliseconds: currentTime 3 becomes setSeekTime(3000), unlike initial-time below,
    // which goes to setStartTime instead.
    Integer currentTime = properties.getInt("currentTime");
    if (currentTime != null) {
      view.setSeekTime(currentTime * 1000);
    }
  }

  private void applyInitialTime(VideoContainer view, JsonMap properties) {
    Integer initialTime = properties.getInt("initial-time");
    if (initialTime != null) {
      view.setStartTime(initialTime * 1000);
    }
  }

  private void applyLoop(VideoContainer view, JsonMap properties) {
    Boolean value = BooleanParser.parseBoolean(properties.getObject("loop"));
    if (value != null) {
      view.setLoop(value);
    }
  }

  private void applyMuted(VideoContainer view, JsonMap properties) {
    Boolean value = BooleanParser.parseBoolean(properties.getObject("muted"));
    if (value != null) {
      view.setMuted(value);
    }
  }

  private void applyPlaybackRate(VideoContainer view, JsonMap properties) {
    Float playbackRate = properties.getFloat("playbackRate");
    if (playbackRate != null) {
      view.setPlaybackRate(playbackRate);
    }
  }

  private void applyPoster(VideoContainer view, JsonMap properties) {
    // Nothing happens unless the key has a value; an empty string or an unresolved bind expression
    // is sent on as a null Uri instead of being parsed. src below follows the same steps.
    if (properties.hasValue("poster")) {
      String posterString = properties.getString("poster");
      Uri posterUri = null;
      if (!StringUtils.isEmpty(posterString) && !ViewUtils.isBindExpression(posterString)) {
        posterUri = resolveUri(posterString);
      }
      view.setPoster(posterUri);
    }
  }

  private void applySrc(VideoContainer view, JsonMap properties) {
    if (properties.hasValue("src")) {
      String sourceString = properties.getString("src");
      Uri sourceUri = null;
      if (!StringUtils.isEmpty(sourceString) && !ViewUtils.isBindExpression(sourceString)) {
        sourceUri = resolveUri(sourceString);
      }
      view.setSource(sourceUri);
    }
  }

  private Object getSpeed(VideoContainer view) {
    return view.getPlaybackRate();
  }

  /**
   * A string without a scheme, such as videos/intro.mp4, is relative and goes through the page's
   * asset resolver; a string with a scheme such as https is used as parsed.
   */
  private Uri resolveUri(String value) {
    Uri uri = Uri.parse(value);
    if (uri.isRelative()) {
      return Uri.parse(getPage().getAssetResolver().resolve(value));
    }
    return uri;
  }

  private Object getCurrentTime(VideoContainer view) {
    return view.getCurrentPosition();
  }

  @Override
  public void onBindView(VideoContainer view, JsonMap properties) {
    // Keys are applied in the map's iteration order, with one applyProperty call per key.
    for (String key : properties.keySet()) {
      applyProperty(key, properties, view);
    }
  }

  private Object getState(VideoContainer view) {
    // Reports the state enum's constant name in lower case, so PLAY is returned as "play".
    return view.getState().name().toLowerCase();
  }

  protected void applyProperty(String name, JsonMap properties, VideoContainer view) {
    switch (name) {
      case "src":
        applySrc(view, properties);
        break;
      case "controls":
        applyControls(view, properties);
        break;
      case "playbackRate":
        applyPlaybackRate(view, properties);
        break;
      case "currentTime":
        applyCurrentTime(view, properties);
        break;
      case "autoplay":
        applyAutoplay(view, properties);
        break;
      case "loop":
        applyLoop(view, properties);
        break;
      case "muted":
        applyMuted(view, properties);
        break;
      case "poster":
        applyPoster(view, properties);
        break;
      case "initial-time":
        applyInitialTime(view, properties);
        break;
      default:
        break;
    }
  }

  @Override
  public Object getProperty(VideoContainer view, String property) {
    switch (property) {
      case "currentTime":
        return getCurrentTime(view);
      case "duration":
        return getDuration(view);
      // Reads use the name speed, while writes use the key playbackRate.
      case "speed":
        return getSpeed(view);
      case "state":
        return getState(view);
      default:
        break;
    }
    return super.getProperty(view, property);
  }

  private Object getDuration(VideoContainer view) {
    return view.getDuration();
  }
}
