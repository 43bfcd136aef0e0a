package com.evdavex.stable.settings;

import com.evdavex.stable.referer.JsonMap;

/**
 * Settings of a native page as its components see them: the widget path, url resolving and the
 * host calls a page makes by code.
 */
public interface Config {

  String getPath();

  String resolve(String url);

  Object getGlobal(int code, JsonMap args);
}
