/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

/**
 * A Java method that scripts can call.
 */
public interface JavaCallback {

  Object invoke(V8Object receiver, V8Array parameters);
}
