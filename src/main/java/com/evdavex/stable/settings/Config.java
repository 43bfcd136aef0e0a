package com.evdavex.stable.settings;

import com.evdavex.stable.bridge.FrameGroupSettings;
import com.evdavex.stable.frame.FrameSettings;
import com.evdavex.stable.referer.JsonMap;

/**
 * Settings of a native page as its components see them: the widget path, url resolving and the
 * host calls a page makes by code.
 */
public interface Config {

  String getPath();

  String resolve(String url);

  Object getGlobal(int code, JsonMap args);

  /**
   * A web frame of the page's window for a "frame" component, or null for the built-in one.
   */
  FrameSettings createFrame(JsonMap params);

  FrameGroupSettings createFrameGroup(JsonMap params);
}
