package com.evdavex.stable.script;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.nio.ByteBuffer;

/**
 * One script runtime: evaluates scripts and modules, makes script objects and arrays, and calls
 * script functions by name.
 */
public class Layout2 {

  private final V8 runtime;

  public Layout2() {
    this.runtime = V8.createV8Runtime();
  }

  public Object evalScript(String source, String name, int line) {
    return runtime.executeScript(source, name, line);
  }

  /**
   * Runs the source as a CommonJS module named namespace (exports, require, module, __filename,
   * __dirname) and returns its module.exports; require is the bridge's, naming modules from the
   * module's folder. The wrapper stays on the first line, so reported lines are the file's own.
   */
  public Object evalModule(String parent, String source, String referer, String namespace, int line) {
    String wrapped = "(function (exports, require, module, __filename, __dirname) {"
        + "require = (function (r) { return function (name) { return r(name, __dirname); }; })(require);"
        + source + "\n})";
    V8Function function = (V8Function) runtime.executeScript(wrapped, namespace, line);
    V8Object module = createObject();
    V8Object exports = createObject();
    module.add("exports", exports);
    V8Array args = createArray();
    Object bridge = runtime.get(ScriptKeys.BRIDGE_NAME);
    Object require = bridge instanceof V8Object ? ((V8Object) bridge).get("require") : null;
    pushValue(args, exports);
    pushValue(args, require);
    pushValue(args, module);
    pushValue(args, namespace);
    int slash = namespace.lastIndexOf('/');
    pushValue(args, slash > 0 ? namespace.substring(0, slash) : (referer == null ? "" : referer));
    try {
      function.call(null, args);
      return module.get("exports");
    } finally {
      args.close();
      function.close();
      module.close();
      exports.close();
      if (bridge instanceof V8Value) {
        ((V8Value) bridge).close();
      }
      if (require instanceof V8Value) {
        ((V8Value) require).close();
      }
    }
  }

  public V8Object createObject() {
    return runtime.newObject();
  }

  public V8Array createArray() {
    return runtime.newArray();
  }

  public void pushValue(V8Array array, Object value) {
    V8ObjectUtils.pushValue(runtime, array, value);
  }

  public void register(String name, V8Object object) {
    runtime.add(name, object);
  }

  public V8ArrayBuffer createArrayBuffer(int length) {
    return new V8ArrayBuffer(runtime, length);
  }

  public V8ArrayBuffer createArrayBuffer(ByteBuffer data) {
    return new V8ArrayBuffer(runtime, data);
  }

  /**
   * Calls target.method(args...), or the global function method when target is null. Returns
   * undefined (V8.getUndefined()) when there is no such function.
   */
  public Object call(String target, String method, Object... args) {
    V8Object receiver = runtime;
    if (target != null) {
      Object object = runtime.get(target);
      if (!(object instanceof V8Object) || object == V8.getUndefined()) {
        return V8.getUndefined();
      }
      receiver = (V8Object) object;
    }
    Object function = receiver.get(method);
    if (!(function instanceof V8Function)) {
      releaseHandles(receiver, function);
      return V8.getUndefined();
    }
    V8Array array = createArray();
    try {
      for (Object arg : args) {
        pushValue(array, arg);
      }
      return ((V8Function) function).call(receiver == runtime ? null : receiver, array);
    } finally {
      array.close();
      releaseHandles(receiver, function);
    }
  }

  private void releaseHandles(V8Object receiver, Object function) {
    if (function instanceof V8Value) {
      ((V8Value) function).close();
    }
    if (receiver != runtime) {
      receiver.close();
    }
  }

  public void release() {
    runtime.release();
  }
}
