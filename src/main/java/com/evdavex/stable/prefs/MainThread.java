/*
 * Gives static access to one Handler on the main Looper, created under a lock on first use and
 * kept until clearHandler drops it. Posting, delayed posting and removal all go through that
 * handler. runOnMainThread runs the task inline when the caller is already on the main thread.
 */
package com.evdavex.stable.prefs;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    private static Handler mainHandler;
    private static final Object lock = new Object();
    private static boolean threadOverridden;


    public MainThread() {
    }

    public static boolean postToMain(Runnable runnable) {
        return getHandler().post(runnable);
    }

    private static Handler getHandler() {

        synchronized (lock) {
            if (mainHandler == null) {
                if (threadOverridden)
                    throw new RuntimeException("Did not yet override the UI thread");
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }


    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
            return;
        }
        // From other threads the task is posted and the post result is dropped.
        getHandler().post(runnable);
    }

    public static boolean postToMainDelayed(Runnable runnable, long delayMillis) {
        return getHandler().postDelayed(runnable, delayMillis);
    }


    public static void clearHandler() {
        synchronized (lock) {
            // Removes pending messages with what code 0 and drops the handler. The next call
            // creates a new one, so runnables still queued on the old handler can no longer be
            // removed through removeFromMain.
            if (mainHandler != null)
                mainHandler.removeMessages(0);
            mainHandler = null;
        }
    }

    public static boolean isMainThread() {
        // Looper.myLooper is null on a thread without a looper, so such threads get false.
        return getHandler().getLooper() == Looper.myLooper();
    }

    public static void removeFromMain(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }

}
