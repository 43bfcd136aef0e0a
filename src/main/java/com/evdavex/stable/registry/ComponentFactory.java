package com.evdavex.stable.registry;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.script.JsEmitter;

/**
 * One script-facing object type (a component tag or a script module): creates its objects, applies
 * attributes, answers property reads and method calls, binds events and takes its objects down.
 */
public interface ComponentFactory<T> {

  String getName();

  T create(String name, JsonMap options);

  void bindView(String name, T target);

  void applyAttributes(String name, T target, JsonMap attrs);

  Accessor<T> getAccessor(T target);

  Object getProperty(T target, String key);

  Object callMethod(T target, String method, JsonMap args, JsEmitter callback);

  void bindProperty(String name, T target, String event, boolean add);

  void detachView(T target);
}
