/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

/**
 * A handle on a script value of one runtime; closing it only marks it released.
 */
public abstract class V8Value {

  public static final int NULL = 0;
  public static final int INTEGER = 1;
  public static final int DOUBLE = 2;
  public static final int BOOLEAN = 3;
  public static final int STRING = 4;
  public static final int V8_ARRAY = 5;
  public static final int V8_OBJECT = 6;
  public static final int V8_FUNCTION = 7;
  public static final int V8_TYPED_ARRAY = 8;
  public static final int V8_ARRAY_BUFFER = 10;
  public static final int UNDEFINED = 99;

  protected final V8 v8;
  protected Scriptable object;
  private boolean released;

  V8Value(V8 v8, Scriptable object) {
    this.v8 = v8 == null && this instanceof V8 ? (V8) this : v8;
    this.object = object;
  }

  public V8 getRuntime() {
    return v8;
  }

  public boolean isReleased() {
    return released;
  }

  public void close() {
    released = true;
  }

  void checkReleased() {
    if (released) {
      throw new IllegalStateException("Object released");
    }
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof V8Value && ((V8Value) other).object == object;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(object);
  }

  @Override
  public String toString() {
    return String.valueOf(object);
  }
}
