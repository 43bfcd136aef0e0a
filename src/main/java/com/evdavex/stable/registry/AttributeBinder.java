package com.evdavex.stable.registry;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.script.JsEmitter;

/**
 * Base of the component factories: only the name and the creation are required, every other step
 * does nothing unless a subclass overrides it.
 */
public abstract class AttributeBinder<T> implements ComponentFactory<T> {

  @Override
  public void bindView(String name, T target) {
  }

  @Override
  public void applyAttributes(String name, T target, JsonMap attrs) {
  }

  @Override
  public Accessor<T> getAccessor(T target) {
    return null;
  }

  @Override
  public Object getProperty(T target, String key) {
    return null;
  }

  @Override
  public Object callMethod(T target, String method, JsonMap args, JsEmitter callback) {
    return null;
  }

  @Override
  public void bindProperty(String name, T target, String event, boolean add) {
  }

  @Override
  public void detachView(T target) {
  }
}
