/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script array (also the argument list of a Java callback).
 */
public class V8Array extends V8Object {

  V8Array(V8 v8, Scriptable array) {
    super(v8, array);
  }

  public int length() {
    checkReleased();
    return (int) ScriptRuntime.toNumber(ScriptableObject.getProperty(object, "length"));
  }

  private Object raw(int index) {
    checkReleased();
    Object value = ScriptableObject.getProperty(object, index);
    return value == Scriptable.NOT_FOUND ? org.mozilla.javascript.Undefined.instance : value;
  }

  public Object get(int index) {
    return v8.toJava(raw(index));
  }

  public int getType(int index) {
    return v8.typeOf(raw(index));
  }

  public String getString(int index) {
    Object value = raw(index);
    if (!(value instanceof CharSequence)) {
      throw new V8ResultUndefined("Not a string at index " + index);
    }
    return value.toString();
  }

  public int getInteger(int index) {
    Object value = raw(index);
    if (!(value instanceof Number)) {
      throw new V8ResultUndefined("Not a number at index " + index);
    }
    return ((Number) value).intValue();
  }

  public V8Array getArray(int index) {
    Object value = get(index);
    return value instanceof V8Array ? (V8Array) value : null;
  }

  /**
   * Pushes a script value: null, a string, number or boolean, or a handle. Other Java objects,
   * maps and lists too, are refused (V8ObjectUtils.pushValue converts maps and lists).
   */
  public V8Array push(Object value) {
    checkReleased();
    if (value != null && !(value instanceof String || value instanceof Number
        || value instanceof Boolean || value instanceof V8Value)) {
      throw new IllegalArgumentException("not a script value: " + value.getClass().getName());
    }
    ScriptableObject.putProperty(object, length(), v8.toScript(value));
    return this;
  }
}
