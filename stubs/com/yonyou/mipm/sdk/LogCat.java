/*
 * Stand-in for the MIPM monitoring SDK (outside code that log.MipmLogBackend calls): the called
 * members only; records go to the Android log.
 */
package com.yonyou.mipm.sdk;

import android.util.Log;

import com.yonyou.mipm.sdk.entitys.HttpInfo;
import com.yonyou.mipm.sdk.entitys.JSBInfo;
import com.yonyou.mipm.sdk.entitys.JSInfo;
import com.yonyou.mipm.sdk.entitys.WebErrInfo;

public final class LogCat {
    private LogCat() {
    }

    public static void println(int level, String tag, String msg) {
        Log.println(level, tag != null ? tag : "mipm", String.valueOf(msg));
    }

    public static void printJSInfo(JSInfo info) {
        println(info.getLevel(), info.getTag(), info.content + " at " + info.url + ":" + info.lineNumber);
    }

    public static void printJSBInfo(JSBInfo info) {
        println(info.getLevel(), info.getTag(), info.content + " at " + info.url + ":" + info.lineNumber);
    }

    public static void printWebInfo(WebErrInfo info) {
        println(Log.ERROR, info.getTag(), info.statusCode + " " + info.description + " " + info.reason);
    }

    public static void printHttpInfo(HttpInfo info) {
        println(info.getLevel(), info.getTag(), info.getSourceId() + " " + info.getInfo());
    }

    public static void onPerformanceInfo(Object info) {
        println(Log.INFO, "performance", String.valueOf(info));
    }
}
