/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See ../V8.java.
 */
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8ArrayBuffer;

/**
 * A script ArrayBuffer met while converting script values to Java.
 */
public class ArrayBuffer {

  private final V8ArrayBuffer arrayBuffer;

  public ArrayBuffer(V8ArrayBuffer arrayBuffer) {
    this.arrayBuffer = arrayBuffer;
  }

  public V8ArrayBuffer getV8ArrayBuffer() {
    return arrayBuffer;
  }
}
