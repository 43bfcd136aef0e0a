/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8). Its Linux build on the registry is x86-only
 * and lacks classes the engine calls, and the Android build has no Linux library, so this folder
 * holds the members the engine calls, doing the work with Rhino (org.mozilla:rhino, ES6 mode):
 * a runtime is a Rhino top-level scope, handles wrap Rhino objects, and Java callbacks are Rhino
 * functions. Every call enters a Rhino context on the calling thread.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

import java.util.List;
import java.util.Map;

/**
 * A script runtime: the global object of one Rhino scope.
 */
public class V8 extends V8Object {

  private static final V8Object UNDEFINED_VALUE = new V8Object.UndefinedMarker();

  final ScriptableObject scope;

  private V8(ScriptableObject scope) {
    super(null, scope);
    this.scope = scope;
  }

  public static V8 createV8Runtime() {
    Context cx = enter();
    try {
      return new V8(cx.initStandardObjects());
    } finally {
      Context.exit();
    }
  }

  public static Object getUndefined() {
    return UNDEFINED_VALUE;
  }

  static Context enter() {
    Context cx = Context.enter();
    cx.setLanguageVersion(Context.VERSION_ES6);
    cx.setOptimizationLevel(-1);
    return cx;
  }

  @Override
  public V8 getRuntime() {
    return this;
  }

  /**
   * Compiles and runs the source; the value of its last statement comes back as a Java value.
   */
  public Object executeScript(String source, String scriptName, int lineNumber) {
    Context cx = enter();
    try {
      Script script;
      try {
        script = cx.compileString(source, scriptName, lineNumber + 1, null);
      } catch (EvaluatorException e) {
        throw new V8ScriptCompilationException(e.sourceName(), e.lineNumber(), e.details(),
            e.lineSource(), e.columnNumber(), e.columnNumber(), e.getScriptStackTrace(), e);
      }
      return toJava(script.exec(cx, scope));
    } catch (RhinoException e) {
      throw toV8Exception(e);
    } finally {
      Context.exit();
    }
  }

  public V8Object newObject() {
    Context cx = enter();
    try {
      return new V8Object(this, cx.newObject(scope));
    } finally {
      Context.exit();
    }
  }

  public V8Array newArray() {
    Context cx = enter();
    try {
      return new V8Array(this, cx.newArray(scope, 0));
    } finally {
      Context.exit();
    }
  }

  NativeArrayBuffer newArrayBuffer(int length) {
    Context cx = enter();
    try {
      return (NativeArrayBuffer) cx.newObject(scope, "ArrayBuffer", new Object[] {length});
    } finally {
      Context.exit();
    }
  }

  public void release() {
    close();
  }

  Object call(Function function, V8Object receiver, V8Array parameters) {
    Context cx = enter();
    try {
      Object[] args = new Object[0];
      if (parameters != null) {
        int length = parameters.length();
        args = new Object[length];
        for (int i = 0; i < length; i++) {
          args[i] = ScriptableObject.getProperty(parameters.object, i);
        }
      }
      Scriptable thisObj = receiver == null ? scope : receiver.object;
      return toJava(function.call(cx, scope, thisObj, args));
    } catch (RhinoException e) {
      throw toV8Exception(e);
    } finally {
      Context.exit();
    }
  }

  private static V8ScriptException toV8Exception(RhinoException e) {
    String message = e.details();
    if (e instanceof JavaScriptException) {
      Object value = ((JavaScriptException) e).getValue();
      if (value instanceof Scriptable) {
        Object text = ScriptableObject.getProperty((Scriptable) value, "message");
        if (text != Scriptable.NOT_FOUND && text != null) {
          message = text.toString();
        }
      }
    } else if (e instanceof EcmaError) {
      message = ((EcmaError) e).getName() + ": " + ((EcmaError) e).getErrorMessage();
    } else if (e instanceof WrappedException) {
      message = String.valueOf(((WrappedException) e).getWrappedException());
    }
    return new V8ScriptExecutionException(e.sourceName(), e.lineNumber(), message,
        e.lineSource(), e.columnNumber(), e.columnNumber(), e.getScriptStackTrace(), e);
  }

  int typeOf(Object value) {
    if (value == null) {
      return NULL;
    }
    if (value == Undefined.instance || value == Scriptable.NOT_FOUND) {
      return UNDEFINED;
    }
    if (value instanceof CharSequence) {
      return STRING;
    }
    if (value instanceof Boolean) {
      return BOOLEAN;
    }
    if (value instanceof Number) {
      double d = ((Number) value).doubleValue();
      return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? INTEGER : DOUBLE;
    }
    if (value instanceof Function) {
      return V8_FUNCTION;
    }
    if (value instanceof NativeTypedArrayView) {
      return V8_TYPED_ARRAY;
    }
    if (value instanceof NativeArrayBuffer) {
      return V8_ARRAY_BUFFER;
    }
    if (value instanceof NativeArray) {
      return V8_ARRAY;
    }
    return V8_OBJECT;
  }

  /**
   * A Rhino value as the engine sees it: String, Integer (whole numbers), Double, Boolean, null,
   * the undefined marker, or a handle for objects, arrays, functions and buffers.
   */
  Object toJava(Object value) {
    switch (typeOf(value)) {
      case NULL:
        return null;
      case UNDEFINED:
        return UNDEFINED_VALUE;
      case STRING:
        return value.toString();
      case INTEGER:
        return ((Number) value).intValue();
      case DOUBLE:
        return ((Number) value).doubleValue();
      case BOOLEAN:
        return value;
      case V8_FUNCTION:
        return new V8Function(this, (Function) value);
      case V8_TYPED_ARRAY:
        return new V8TypedArray(this, (NativeTypedArrayView<?>) value);
      case V8_ARRAY_BUFFER:
        return new V8ArrayBuffer(this, (NativeArrayBuffer) value);
      case V8_ARRAY:
        return new V8Array(this, (Scriptable) value);
      default:
        return value instanceof Scriptable ? new V8Object(this, (Scriptable) value) : value;
    }
  }

  /**
   * A Java value for Rhino: handles give their object, maps become objects and lists arrays
   * (deeply), other objects are wrapped by Rhino.
   */
  Object toScript(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof V8Value) {
      return value instanceof UndefinedMarker ? Undefined.instance : ((V8Value) value).object;
    }
    if (value instanceof String || value instanceof Boolean || value instanceof ConsString) {
      return value;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue() == ((Number) value).intValue()
          ? (Object) ((Number) value).intValue() : (Object) ((Number) value).doubleValue();
    }
    Context cx = enter();
    try {
      if (value instanceof Map) {
        Scriptable object = cx.newObject(scope);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
          ScriptableObject.putProperty(object, String.valueOf(entry.getKey()), toScript(entry.getValue()));
        }
        return object;
      }
      if (value instanceof List) {
        List<?> list = (List<?>) value;
        Object[] items = new Object[list.size()];
        for (int i = 0; i < items.length; i++) {
          items[i] = toScript(list.get(i));
        }
        return cx.newArray(scope, items);
      }
      return Context.javaToJS(value, scope);
    } finally {
      Context.exit();
    }
  }
}
