/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See ../V8.java.
 */
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8TypedArray;

/**
 * A script typed array met while converting script values to Java.
 */
public class TypedArray {

  private final V8TypedArray typedArray;

  public TypedArray(V8TypedArray typedArray) {
    this.typedArray = typedArray;
  }

  public V8TypedArray getV8TypedArray() {
    return typedArray;
  }
}
