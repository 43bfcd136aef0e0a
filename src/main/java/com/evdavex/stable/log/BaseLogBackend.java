package com.evdavex.stable.log;

import android.content.Context;
import android.util.Log;

import com.evdavex.sdk.PerformanceContext;

import java.util.Map;

/**
 * The plain log backend: every record goes to the Android log. There is no log viewer to open
 * and no performance collection.
 */
class BaseLogBackend {

    void init(Context context) {
    }

    void printLog(int level, String tag, String msg, String appId) {
        Log.println(level, tag != null ? tag : "evdavex", String.valueOf(msg));
    }

    void printJsLog(String url, String tag, int level, String message, int lineNumber) {
        printLog(level, tag, message + " at " + url + ":" + lineNumber, null);
    }

    void printJsbLog(String url, String tag, int level, String message, int lineNumber) {
        printLog(level, tag, message + " at " + url + ":" + lineNumber, null);
    }

    void printWebError(String url, String errorDescription, int errorCode, String failingUrl) {
        printLog(Log.ERROR, "webErr", errorCode + " " + errorDescription + " loading " + failingUrl + " in " + url, null);
    }

    void printHttp(String url, String method, int level, Map<String, Object> htpInfo) {
        printLog(level, "http", method + " " + url + " " + htpInfo, null);
    }

    void printPerformance(PerformanceContext info) {
        printLog(Log.INFO, "performance", String.valueOf(info), null);
    }

    boolean isPerformanceEnabled() {
        return false;
    }

    void openUi(Context context, String appId, boolean autoClose) {
    }
}
