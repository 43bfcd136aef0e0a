/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

/**
 * A script did not compile.
 */
public class V8ScriptCompilationException extends V8ScriptException {

  V8ScriptCompilationException(String fileName, int lineNumber, String jsMessage, String sourceLine,
      int startColumn, int endColumn, String jsStackTrace, Throwable cause) {
    super(fileName, lineNumber, jsMessage, sourceLine, startColumn, endColumn, jsStackTrace, cause);
  }
}
