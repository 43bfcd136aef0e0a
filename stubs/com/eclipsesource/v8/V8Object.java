/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A script object: named properties and Java methods registered on it.
 */
public class V8Object extends V8Value {

  V8Object(V8 v8, Scriptable object) {
    super(v8, object);
  }

  public V8Object add(String key, boolean value) {
    return put(key, value);
  }

  public V8Object add(String key, int value) {
    return put(key, value);
  }

  public V8Object add(String key, double value) {
    return put(key, value);
  }

  public V8Object add(String key, String value) {
    return put(key, value);
  }

  public V8Object add(String key, V8Value value) {
    return put(key, value);
  }

  public V8Object addNull(String key) {
    return put(key, null);
  }

  public V8Object addUndefined(String key) {
    return put(key, Undefined.instance);
  }

  private V8Object put(String key, Object value) {
    checkReleased();
    ScriptableObject.putProperty(object, key, v8.toScript(value));
    return this;
  }

  /**
   * The property as a Java value: primitives as they are, script objects as new handles,
   * undefined as V8.getUndefined().
   */
  public Object get(String key) {
    checkReleased();
    return v8.toJava(ScriptableObject.getProperty(object, key));
  }

  public String[] getKeys() {
    checkReleased();
    Object[] ids = object.getIds();
    String[] keys = new String[ids.length];
    for (int i = 0; i < ids.length; i++) {
      keys[i] = String.valueOf(ids[i]);
    }
    return keys;
  }

  public V8Array getArray(String key) {
    Object value = get(key);
    return value instanceof V8Array ? (V8Array) value : null;
  }

  public V8Object getObject(String key) {
    Object value = get(key);
    return value instanceof V8Object ? (V8Object) value : null;
  }

  /**
   * Script calls reach the callback with the receiver and the arguments; a Java exception thrown
   * by it becomes a script Error with its message.
   */
  public V8Object registerJavaMethod(final JavaCallback callback, final String name) {
    checkReleased();
    BaseFunction function = new BaseFunction() {
      @Override
      public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        V8Object receiver = thisObj == null ? null : new V8Object(v8, thisObj);
        V8Array parameters = new V8Array(v8, cx.newArray(v8.scope, args));
        Object result;
        try {
          result = callback.invoke(receiver, parameters);
        } catch (RhinoException e) {
          throw e;
        } catch (RuntimeException e) {
          throw ScriptRuntime.constructError("Error", String.valueOf(e.getMessage()));
        }
        return v8.toScript(result);
      }

      @Override
      public String getFunctionName() {
        return name;
      }
    };
    ScriptRuntime.setFunctionProtoAndParent(function, v8.scope);
    ScriptableObject.putProperty(object, name, function);
    return this;
  }

  /**
   * The marker for the script value undefined.
   */
  static final class UndefinedMarker extends V8Object {

    UndefinedMarker() {
      super(null, null);
    }

    @Override
    public boolean isReleased() {
      return false;
    }

    @Override
    public void close() {
    }

    @Override
    public boolean equals(Object other) {
      return other instanceof UndefinedMarker;
    }

    @Override
    public int hashCode() {
      return 919;
    }

    @Override
    public String toString() {
      return "undefined";
    }
  }
}
