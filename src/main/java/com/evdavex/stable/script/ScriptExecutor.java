/*
 * Implements Renderer on top of a Router. Property and indexed calls go straight to the engine on
 * the caller's thread, while invokeScript and reportError can hand their work to the engine's
 * ThreadDispatcher.
 */
package com.evdavex.stable.script;

import java.util.Map;

class ScriptExecutor implements Renderer {
  private final Router engine;

  ScriptExecutor(Router engine) {
    this.engine = engine;
  }

  @Override
  public void shutdown() {
    engine.shutdown();
  }

  private ThreadDispatcher getExecutor() {
    return engine.getDispatcher();
  }

  @Override
  public Object invokeScript(final String target, final String method, final Map<String, Object> args, boolean immediate) {
    // With immediate false the call runs here and its result is returned; with true it is queued
    // on the dispatcher and submit's return value comes back. ScriptObject.fireEvent passes true,
    // and invokeFunction passes false.
    if (!immediate) {
      return engine.invoke(target, method, args);
    }
    return getExecutor().submit(new Runnable() {
      @Override
      public void run() {
        engine.invoke(target, method, args);
      }
    });
  }

  @Override
  public Object invokeProperty(String target, String key, Object payload) {
    return engine.getProperty(target, key, payload);
  }

  @Override
  public String invokeWithIndex(String target, String key, Object payload, int id) {
    return engine.callIndexed(target, key, payload, id);
  }

  @Override
  public String invokeMethod(String target, String key, String method, Object payload, int id) {
    return engine.callWithArgs(target, key, method, payload, id);
  }

  @Override
  public void reportError(final String message) {
    // When already on the dispatcher thread, the report runs at once instead of being queued.
    if (getExecutor().isCurrentThread()) {
      engine.report(message);
    } else {
      getExecutor().submit(new Runnable() {
        @Override
        public void run() {
          engine.report(message);
        }
      });
    }
  }

}
