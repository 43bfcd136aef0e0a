/*
 * Queues calls on a FunctionInvoker set by setTarget and drops them until one is set;
 * callWithProperty wraps one key and value in a JsonParams argument.
 */
package com.evdavex.stable.script;

public class JsEmitter {

  private FunctionInvoker target = null;

  JsEmitter() {}

  final void setTarget(Object js) {
    target = (FunctionInvoker) js;
  }

  public final void call(Object... args) {
    if (target != null) {
      target.callAsync(args);
    }
  }

  public final void callWithMap(JsonParams params) {
    this.call(params);
  }

  public final void callWithProperty(String key, Object value) {
    JsonParams params = new JsonParams();
    params.put(key, value);
    this.call(params);
  }
}
