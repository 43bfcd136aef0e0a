package com.evdavex.stable.script;

import android.os.Handler;
import android.os.Looper;

/**
 * The script thread: scripts run on the main looper, so deferred work is posted there.
 */
public class ThreadDispatcher {

  private final Handler handler = new Handler(Looper.getMainLooper());

  public Object submit(Runnable task) {
    return handler.post(task);
  }

  public boolean isCurrentThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  void cancelAll() {
    handler.removeCallbacksAndMessages(null);
  }
}
