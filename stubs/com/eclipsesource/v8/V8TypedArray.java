/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

/**
 * A script typed array (Uint8Array, Int32Array, Float32Array...).
 */
public class V8TypedArray extends V8Array {

  V8TypedArray(V8 v8, NativeTypedArrayView<?> array) {
    super(v8, array);
  }

  public V8ArrayBuffer getBuffer() {
    return new V8ArrayBuffer(v8, ((NativeTypedArrayView<?>) object).getBuffer());
  }
}
