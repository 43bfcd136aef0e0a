/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

import java.nio.ByteBuffer;

/**
 * A script ArrayBuffer seen from Java as a ByteBuffer over the same bytes.
 */
public class V8ArrayBuffer extends V8Object {

  private final ByteBuffer buffer;

  V8ArrayBuffer(V8 v8, NativeArrayBuffer arrayBuffer) {
    super(v8, arrayBuffer);
    this.buffer = ByteBuffer.wrap(arrayBuffer.getBuffer());
  }

  public V8ArrayBuffer(V8 v8, int capacity) {
    this(v8, v8.newArrayBuffer(capacity));
  }

  /**
   * A new script ArrayBuffer holding a copy of the remaining bytes of data.
   */
  public V8ArrayBuffer(V8 v8, ByteBuffer data) {
    this(v8, v8.newArrayBuffer(data.remaining()));
    buffer.put(data.duplicate());
    buffer.clear();
  }

  public ByteBuffer getBackingStore() {
    return buffer;
  }

  public V8ArrayBuffer clear() {
    buffer.clear();
    return this;
  }

  public int remaining() {
    return buffer.remaining();
  }

  public int limit() {
    return buffer.limit();
  }

  public V8ArrayBuffer get(byte[] dst) {
    buffer.get(dst);
    return this;
  }

  public V8ArrayBuffer put(byte b) {
    buffer.put(b);
    return this;
  }
}
