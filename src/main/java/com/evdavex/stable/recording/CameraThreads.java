package com.evdavex.stable.recording;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one background thread camera callbacks, recording and file writing run on.
 */
public final class CameraThreads {
    private static CameraThreads instance;

    private final HandlerThread thread;
    private final Handler handler;

    private CameraThreads() {
        thread = new HandlerThread("camera");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized CameraThreads getInstance() {
        if (instance == null) {
            instance = new CameraThreads();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public static void runInBackground(Runnable task) {
        getInstance().getHandler().post(task);
    }

    /**
     * Ends the thread once the queued work is done; the next getInstance starts a new one.
     */
    public void release() {
        synchronized (CameraThreads.class) {
            if (instance == this) {
                instance = null;
            }
        }
        thread.quitSafely();
    }
}
