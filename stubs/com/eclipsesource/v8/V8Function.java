/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Function;

/**
 * A script function; call runs it with the receiver (the global object when null) and arguments.
 */
public class V8Function extends V8Object {

  V8Function(V8 v8, Function function) {
    super(v8, function);
  }

  public Object call(V8Object receiver, V8Array parameters) {
    checkReleased();
    return v8.call((Function) object, receiver, parameters);
  }
}
