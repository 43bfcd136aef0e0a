/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See ../V8.java.
 */
package com.eclipsesource.v8.utils;

/**
 * Turns script values of a type into Java objects while V8ObjectUtils converts; DEFAULT keeps the
 * usual conversion.
 */
public interface TypeAdapter {

  Object DEFAULT = new Object();

  Object adapt(int type, Object value);
}
