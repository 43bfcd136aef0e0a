package com.evdavex.stable.script;

import com.eclipsesource.v8.V8ScriptException;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ScriptError {

  private final Exception cause;
  private String fileName;
  private int lineNumber;
  private String message;
  private String stackTrace;

  public ScriptError(
      Exception exception, String fileName, int lineNumber, String message, String stackTrace) {
    this.fileName = fileName;
    this.lineNumber = lineNumber;
    this.message = message;
    this.stackTrace = stackTrace;
    this.cause = exception;
  }

  public static ScriptError fromMessage(String message) {
    return new ScriptError(null, null, 0, message, null);
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getMessage() {
    return message;
  }

  public String getFileName() {
    return fileName;
  }

  public static ScriptError fromMessageAndCause(String message, Exception cause) {
    return new ScriptError(cause, null, 0, message, null);
  }

  public static ScriptError fromException(Exception exception, String prefix) {
    String message;
    String fileName;
    String stackTrace;
    int lineNumber;
    if (exception instanceof V8ScriptException) {
      V8ScriptException yse = (V8ScriptException) exception;
      fileName = yse.getFileName();
      lineNumber = yse.getLineNumber();
      // With the prefix "Startup execute script failed." and the JS message "x is not defined",
      // this gives "Startup execute script failed. x is not defined".
      message = prefix + " " + yse.getJSMessage();
      stackTrace = yse.getJSStackTrace();
    } else {
      // Java exception: use the full stack trace, including every cause, as the message
      fileName = null;
      StringBuffer sb = new StringBuffer();
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      exception.printStackTrace(pw);
      Throwable rootCause = exception.getCause();
      // Prints each cause in the chain in turn after the exception's own trace; message and
      // stackTrace then hold the same text.
      while (rootCause != null) {
        rootCause.printStackTrace(pw);
        rootCause = rootCause.getCause();
      }
      pw.close();
      message = sb.append(sw.toString()).toString();
      stackTrace = message;
      rootCause = exception.getCause();
      if (rootCause == null) {
        rootCause = exception;
      }
      // The line comes from the top frame of the direct cause, or from the exception itself when
      // it has no cause.
      lineNumber = rootCause.getStackTrace()[0].getLineNumber();
    }
    return new ScriptError(exception, fileName, lineNumber, message, stackTrace);
  }

  public Throwable getCause() {
    return cause;
  }
}
