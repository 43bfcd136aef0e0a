/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

/**
 * A value was read as a type it doesn't have.
 */
public class V8ResultUndefined extends RuntimeException {

  public V8ResultUndefined(String message) {
    super(message);
  }
}
