/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See V8.java.
 */
package com.eclipsesource.v8;

/**
 * A script failed: the script file, line, message and script stack.
 */
public abstract class V8ScriptException extends RuntimeException {

  private final String fileName;
  private final int lineNumber;
  private final String jsMessage;
  private final String sourceLine;
  private final String jsStackTrace;

  V8ScriptException(String fileName, int lineNumber, String jsMessage, String sourceLine,
      int startColumn, int endColumn, String jsStackTrace, Throwable cause) {
    super(fileName + ":" + lineNumber + ": " + jsMessage, cause);
    this.fileName = fileName;
    this.lineNumber = lineNumber;
    this.jsMessage = jsMessage;
    this.sourceLine = sourceLine;
    this.jsStackTrace = jsStackTrace;
  }

  public String getFileName() {
    return fileName;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getJSMessage() {
    return jsMessage;
  }

  public String getSourceLine() {
    return sourceLine;
  }

  public String getJSStackTrace() {
    return jsStackTrace;
  }
}
