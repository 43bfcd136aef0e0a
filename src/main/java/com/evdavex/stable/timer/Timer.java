/*
 * Runs a script callback after a delay, once or repeatedly, through the host's postDelayed queue.
 * start copies delay and repeat into a fresh TickTask, so setter changes apply only from the next
 * start. Each tick looks up the script object bound to this timer and calls its run function.
 */
package com.evdavex.stable.timer;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;

public class Timer {

    private long delay;
    public boolean repeat;
    private TickTask task;
    private final ModuleContext host;

    public Timer(ModuleContext c) {
        host = c;
    }

    public void start() {
        // Cancelling first leaves at most one task from this timer pending.
        cancel();
        this.task = new TickTask(delay, repeat);
        /* 启动延时任务 */
        schedule(task, delay);
    }

    /**
     * Removes the pending callback and drops the task reference; starting again creates a new
     * task.
     */
    public void cancel() {
        if (null != task) {
            unschedule(task);
            task = null;
        }
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setRepeat(boolean isRepeat) {
        this.repeat = isRepeat;
    }

    private void schedule(Runnable runnable, long delay) {
        host.postDelayed(runnable, delay);
    }

    private void unschedule(Runnable runnable) {
        host.removeCallbacks(runnable);
    }

    private class TickTask implements Runnable {
        private final long delay;
        private final boolean repeat;

        TickTask(long delay, boolean repeat) {
            this.delay = delay;
            this.repeat = repeat;
        }

        @Override
        public void run() {
            ScriptObject scriptObject = host.getObjectStore().typeOf(Timer.this);
            // With no bound script object, the tick does nothing and is not rescheduled.
            if (null != scriptObject) {
                // trigger run
                scriptObject.callFunction("run");
                // Reschedules only while this task is still the current one, so cancel or a new
                // start ends the chain. The next delay counts from after the callback returns.
                if (repeat && task == this) {
                    // restart the timer
                    schedule(this, delay);
                }
            }
        }
    }

}
