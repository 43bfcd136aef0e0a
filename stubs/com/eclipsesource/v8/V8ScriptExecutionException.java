/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

/**
 * A script threw while it ran.
 */
public class V8ScriptExecutionException extends V8ScriptException {

  V8ScriptExecutionException(String fileName, int lineNumber, String jsMessage, String sourceLine,
      int startColumn, int endColumn, String jsStackTrace, Throwable cause) {
    super(fileName, lineNumber, jsMessage, sourceLine, startColumn, endColumn, jsStackTrace, cause);
  }
}
