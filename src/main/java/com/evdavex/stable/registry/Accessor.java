package com.evdavex.stable.registry;

import com.evdavex.stable.referer.JsonMap;

/**
 * Applies attribute maps to an object and reads its properties back by name.
 */
public interface Accessor<T> {

  void onBindView(T target, JsonMap attrs);

  Object getProperty(T target, String key);
}
