/*
 * Static logging facade over android.util.Log and the backend that LogBackends picks. Some methods
 * write straight to Log under the tags "acw" or "app3c", others pass their calls to the backend,
 * and the discard methods have empty bodies. toLogLevel maps web-view console levels to Log
 * priorities, and reportJsError passes only error-level console entries on to the backend.
 */
package com.evdavex.stable.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.evdavex.sdk.PerformanceContext;
import com.evdavex.stable.webclient.ConsoleEntry;

import java.util.Map;

public class Logger {
    /**
     * Set once when the class initialises, so every backend call in this class goes to the
     * instance chosen at that moment.
     */
    private static BaseLogBackend backend = LogBackends.getBackend();

    public static boolean debugMode = false;

    /**
     * The mode change itself is announced at warn level under tag "acw" through logWarn.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        if (debug) {
            logWarn("## DeepEngine into Debug Mode." );
        }else {
            logWarn("## DeepEngine outOff Debug Mode." );
        }

    }

    public static void discardLog(String tag, String msg) {
    }

    public static void discardLogWithError(String tag, String msg, Throwable error) {
    }

    public static void discardError(String msg, Throwable error) {
    }

    public static void discardLevel(int level, String msg) {
    }

    public static void discardTagged(String tag, String msg){
    }

    /**
     * logInfo, logVerbose and logToEvdavex route to empty methods, so their messages are dropped.
     */
    public static void logInfo(String msg){discardTagged("evdavex", msg);}
    public static void logError(String msg){Log.e("acw", msg);}
    public static void logWarning(String msg){Log.w("acw", msg);}
    public static void discardThrowable(String msg, Throwable e){
    }
    /**
     * Goes through the backend with tag "evdavex", whereas logError writes straight to android Log
     * under "acw".
     */
    public static void logException(String msg, Throwable e) {
        // The message and the stack trace text are joined by a colon, so a message "load failed"
        // is followed by ":" and the full trace, and the whole string is logged at Log.ERROR.
        logAtLevel(Log.ERROR, msg + ":" + stackTraceOf(e));
    }
    public static void discardMessage(String tag, String msg){
    }
    public static void logVerbose(String msg) {discardMessage("evdavex", msg);}
    public static void logDebug(String tag, String msg) {Log.d(tag, msg);}
    public static void discardSingle(String msg){
    }
    public static void printJsLog(String url, String tag, int level, String message, int lineNumber){
        backend.printJsLog(url,  tag,  level,  message,  lineNumber);
    }
    public static void printJsbLog(String url, String tag, int level, String message){
        printJsbLog(url, tag, level, message, 1);
    }
    public static void printJsbLog(String url, String tag, int level, String message, int lineNumber){
        backend.printJsbLog(url,  tag,  level,  message,  lineNumber);
    }
    public static void printWebError(String url, String errorDescription, int errorCode, String failingUrl){
        backend.printWebError(url, errorDescription, errorCode, failingUrl);
    }
    public static void printHttp(String url, String method, int level, Map<String,Object> htpInfo){
        backend.printHttp(url, method, level, htpInfo);
    }
    public static void printPerformance(PerformanceContext info){
        backend.printPerformance(info);
    }
    public static boolean isPerformanceEnabled(){
        return backend.isPerformanceEnabled();
    }
    public static void logMessage(String msg){
        // Writes at debug level under "acw" directly, without going through the backend.
        logDebug("acw", msg);
    }
    public static void logWarn(String msg){
        logWarning(msg);
    }
    public static void logToEvdavex(String msg){
        discardLog("evdavex", msg);
    }
    public static void printLog(int level, String tag, String msg, String sourceId){
        backend.printLog(level, tag, msg, sourceId);
    }
    /**
     * The sourceId is null, so the backend receives no application id for these lines.
     */
    public static void logAtLevel(int level, String msg) {
        printLog(level, "evdavex", msg, null);
    }

    public static String stackTraceOf(Throwable exception) {
        return Log.getStackTraceString(exception);
    }

    public static void printLevel(int level, String message) {
        // Priorities without a case, such as Log.ASSERT, reach the default and log at info, so
        // each call writes exactly one "app3c" line.
        switch (level) {
            case Log.ERROR:
                Log.e("app3c", message);
                break;
            case Log.DEBUG:
                Log.d("app3c", message);
                break;
            case Log.INFO:
                Log.i("app3c", message);
                break;
            case Log.WARN:
                Log.w("app3c", message);
                break;
            case Log.VERBOSE:
                Log.v("app3c", message);
                break;
            default:
                Log.i("app3c", message);
                break;
        }
    }


    public static int toLogLevel(ConsoleMessage.MessageLevel level) {
        // TIP and DEBUG both become Log.DEBUG. LOG, and any other level without a case, reaches
        // the Log.INFO return after the switch.
        switch (level) {
            case TIP:
                return Log.DEBUG;
            case WARNING:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            case DEBUG:
                return Log.DEBUG;
        }
        return Log.INFO;
    }

    public static void reportJsError(ConsoleEntry entry) {
        final int level = entry.getLevel();
        // Only Log.ERROR entries are passed on, under tag "jsErr" with the entry's source id as
        // the url. Entries at any other level are dropped here.
        if(level == Log.ERROR) {
            printJsLog(entry.getSourceId(), "jsErr", level, entry.getMessage(), entry.getLine());
        }
    }
}
