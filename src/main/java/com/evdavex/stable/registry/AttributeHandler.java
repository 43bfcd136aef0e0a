package com.evdavex.stable.registry;

import com.evdavex.stable.referer.JsonMap;

/**
 * Accessor base: ignores attributes and answers null until a subclass says otherwise.
 */
public abstract class AttributeHandler<T> implements Accessor<T> {

  @Override
  public void onBindView(T target, JsonMap attrs) {
  }

  @Override
  public Object getProperty(T target, String key) {
    return null;
  }
}
