/*
 * Timer task that eases a PickerColumn's scroll offset toward a target. Each run moves a tenth of
 * the remaining distance, but at least one unit, and sends message 1000 to the owner's handler for
 * each step and 3000 once done.
 */
package com.evdavex.stable.picker;

import java.util.TimerTask;

/**
 * 滚动到设定坐标的TimerTask
 */
final class ScrollTask extends TimerTask {

    /**
     * 拥有者
     */
    final PickerColumn owner;

    /**
     * 需要滚动的距离
     */
    int distance;

    /**
     * 剩余的距离
     */
    int remaining;

    /**
     * 间隔距离
     */
    int step;

    ScrollTask(PickerColumn owner, int distance) {
        this.owner = owner;
        this.distance = distance;
        // Integer.MAX_VALUE marks a task that has not started; the first run copies distance into
        // remaining.
        this.remaining = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        if (remaining == Integer.MAX_VALUE) {
            remaining = distance;
        }
        // Example: a remaining distance of 25 gives a step of 2; once a tenth truncates to 0, the
        // step becomes 1 or -1.
        step = (int) ((float) remaining * 0.1F);
        if (step == 0) {
            step = remaining < 0 ? -1 : 1;
        }
        if (Math.abs(remaining) <= 0) {
            owner.finishScroll();
            owner.handler.sendEmptyMessage(3000);
        } else {
            owner.scrollOffset += step;
            owner.handler.sendEmptyMessage(1000);
            remaining -= step;
        }
    }

}
