/*
 * Runs a repeating task on a view's message queue that calls "flush" on the script object the
 * object store returns for the view, every 16 ms by default. start cancels the previously posted
 * task before posting a new one, and cancel removes that task. Each run reschedules itself only
 * while the script object is non-null.
 */
package com.evdavex.stable.canvas;

import android.view.View;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;

final class CanvasFlusher {
    private final ModuleContext runtime;
    private final CanvasView view;
    private ScriptObject bridge;
    private long intervalMs;
    private FlushTask task;

    CanvasFlusher(ModuleContext runtime, CanvasView view) {
        this.intervalMs = 16L;
        this.runtime = runtime;
        this.view = view;
        // Looked up once here; if it is null, the first run does nothing and the loop ends.
        this.bridge = runtime.getObjectStore().typeOf(view);
    }

    void cancel() {
        FlushTask t = this.task;
        if (t != null) {
            unschedule(t);
        }
    }

    void start() {
        cancel();
        FlushTask t = new FlushTask(this.intervalMs);
        this.task = t;
        schedule(t, this.intervalMs);
    }

    private void schedule(Runnable runnable, long delayMillis) {
        View v = this.view;
        if (v != null) {
            v.postDelayed(runnable, delayMillis);
        }
    }

    private void unschedule(Runnable runnable) {
        View v = this.view;
        if (v != null) {
            v.removeCallbacks(runnable);
        }
    }

    private class FlushTask implements Runnable {
        private final long intervalMs;

        private FlushTask(long j) {
            this.intervalMs = j;
        }

        @Override
        public void run() {
            if (CanvasFlusher.this.bridge != null) {
                CanvasFlusher.this.bridge.callMethod("flush", (Object) null);
                CanvasFlusher.this.schedule(this, this.intervalMs);
            }
        }
    }
}
