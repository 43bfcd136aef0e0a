/*
 * A Handler that posts itself: each run calls the owner's onAutoPlayTick(true) and posts again
 * after the interval, so ticks repeat until the callback is removed. schedule clears any pending
 * post before posting, so only one is queued. cancel removes the pending post without changing the
 * running flag, which lets resumeIfRunning restart it later.
 */
package com.evdavex.stable.swiper;

import android.os.Handler;

import com.evdavex.stable.looping.AutoPlayable;

class AutoPlayTimer extends Handler implements Runnable {
    // Delay between two auto-play steps, in milliseconds.
    private int interval = 5000;
    private final AutoPlayable owner;
    private boolean running;

    void cancel() {
        removeCallbacks(this);
    }

    final void setRunning(boolean running) {
        if (this.running != running) {
            this.running = running;
            if (running) {
                schedule();
            } else {
                cancel();
            }
        }
    }

    final void setInterval(int interval) {
        if (this.interval != interval) {
            this.interval = interval;
        }
    }

    void resumeIfRunning() {
        if (running) {
            schedule();
        }
    }

    @Override
    public void run() {
        tick();
        postDelayed(this, interval);
    }

    public AutoPlayTimer(AutoPlayable owner) {
        this.owner = owner;
    }

    void schedule() {
        removeCallbacks(this);
        postDelayed(this, interval);
    }

    private void tick() {
        owner.onAutoPlayTick(true);
    }
}
