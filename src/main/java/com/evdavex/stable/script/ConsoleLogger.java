/*
 * Routes script log output to registered listeners. Errors and warnings from the runtime arrive
 * through onError and onWarning, page console calls arrive through the JavaScript-exposed log and
 * print, and native messages arrive through emit. When no file is given, the running script's
 * name, cut after "pages/", is used instead. In debug mode the Java cause of an error or warning
 * also goes to the native log.
 */
package com.evdavex.stable.script;

import android.webkit.JavascriptInterface;

import com.evdavex.stable.image.SceneState;
import com.evdavex.stable.image.ScriptHost;
import com.evdavex.stable.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConsoleLogger implements SceneState {

  final ScriptHost scriptHost;
  private final List<LogListener> listeners;

  public ConsoleLogger(ScriptHost scriptHost) {
    this.listeners = new ArrayList<LogListener>();
    this.scriptHost = scriptHost;
  }

  @Override
  public void onError(ScriptError error) {
    dispatch(LogLevel.ERROR, error.getMessage(), error.getFileName(), error.getLineNumber(), false);
    if (scriptHost.isDebugMode() && error.getCause() != null) {
      Logger.discardError("Could not execute script.\n\n", error.getCause());
    }
  }

  @Override
  public void onWarning(ScriptError error) {
    this.dispatch(LogLevel.WARN, error.getMessage(), error.getFileName(), error.getLineNumber(), false);
    if (this.scriptHost.isDebugMode() && error.getCause() != null) {
      Logger.discardThrowable("Could not execute script.\n\n", error.getCause());
    }

  }

  /**
   * A message for the page goes to its global onMessage function.
   */
  @Override
  public void sendMessage(String message) {
    scriptHost.getScriptObject().callMethod("onMessage", message);
  }

  @JavascriptInterface
  public void log(String message) {
    this.dispatch(ConsoleLogger.LogLevel.INFO, message, null, 0, true);
  }

  @JavascriptInterface
  public void print(String level, String message) {
    // The level is matched against the enum names after upper-casing, so "warn" becomes WARN; any
    // other name makes valueOf throw IllegalArgumentException.
    this.dispatch(ConsoleLogger.LogLevel.valueOf(level.toUpperCase()), message, null, 0, true);
  }

  private void logMessage(LogLevel level, String message) {
    Logger.discardLevel(level.priority, message);
    if (level == LogLevel.ERROR || level == LogLevel.WARN) {
      this.notifyListeners(level, message, this.getScriptName(), 0, false);
    }
  }

  public void emit(LogLevel level, String message) {
    this.logMessage(level, message);
  }

  public void dispatch(LogLevel level, String message, String file, int line, boolean fromConsole) {
    // A null file, as with ScriptError.fromMessage errors or page console calls, falls back to the
    // running script's name.
    String fileName = file == null ? this.getScriptName() : file;
    this.notifyListeners(level, message, fileName, line, fromConsole);
  }

  private void notifyListeners(LogLevel level, String message, String fileName, int line, boolean fromConsole) {
    // Runs backwards, so the most recently added listener is told first.
    for (int i = this.listeners.size() - 1; i >= 0; --i) {
      (this.listeners.get(i)).onLog(level, message, fileName, line, fromConsole);
    }
  }

  public void addListener(LogListener listener) {
    if (listener != null) {
      this.listeners.add(listener);
    }

  }

  // Current script name, shortened to the part after "pages/"
  private String getScriptName() {
    String fileName = this.scriptHost.getScriptObject().getName();
    // For example "assets/pages/home/index.js" gives "home/index.js"; 6 is the length of "pages/",
    // and only its first occurrence counts.
    int index = fileName.indexOf("pages/");
    if (index >= 0) {
      fileName = fileName.substring(index + 6);
    }
    return fileName;
  }

  public enum LogLevel {
    LOG(4),
    INFO(4),
    WARN(5),
    DEBUG(3),
    ERROR(6);

    public final int priority;

    LogLevel(int priority) {
      this.priority = priority;
    }
  }

  public interface LogListener {
    void onLog(LogLevel level, String message, String fileName, int line, boolean fromConsole);
  }
}
