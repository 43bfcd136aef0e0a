package com.evdavex.stable.log;

import android.os.SystemClock;
import android.util.Log;

/**
 * Clock helpers for timings: wall time, a monotonic tick, and trace points that log the time
 * since the previous one.
 */
public final class TimeUtils {
    private static long lastTrace;

    private TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * A monotonic time stamp in ms (uptime), for intervals only.
     */
    public static long tick() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Milliseconds from an earlier tick to a later one.
     */
    public static float interval(long later, long earlier) {
        return (float) (later - earlier);
    }

    /**
     * Logs (verbose) the calling method and the ms since the previous trace point.
     */
    public static synchronized void trace() {
        long now = tick();
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String where = stack.length > 1 ? stack[1].getClassName() + "." + stack[1].getMethodName() : "?";
        Log.v("trace", where + (lastTrace > 0 ? " +" + (now - lastTrace) + "ms" : ""));
        lastTrace = now;
    }
}
