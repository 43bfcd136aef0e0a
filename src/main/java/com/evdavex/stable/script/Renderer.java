package com.evdavex.stable.script;

import java.util.Map;

/**
 * The channel for calls from Java into the page's script objects.
 */
public interface Renderer {

  void shutdown();

  Object invokeScript(String target, String method, Map<String, Object> args, boolean immediate);

  Object invokeProperty(String target, String key, Object payload);

  String invokeWithIndex(String target, String key, Object payload, int id);

  String invokeMethod(String target, String key, String method, Object payload, int id);

  void reportError(String message);
}
