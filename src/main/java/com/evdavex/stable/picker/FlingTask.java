/*
 * Runs a fling on a picker column as repeated timer ticks: each run moves the column's
 * scrollOffset by a velocity that loses 20 per tick and posts message 1000 to the column's
 * handler. Once the speed falls to 20 or less, it calls stopFling and posts message 2000 instead.
 */
package com.evdavex.stable.picker;

import java.util.TimerTask;

final class FlingTask extends TimerTask {
    final PickerColumn owner;
    final float initialVelocity;
    float velocity;

    FlingTask(PickerColumn column, float initialVelocity) {
        this.owner = column;
        this.initialVelocity = initialVelocity;
        // Sentinel: the velocity is clamped from the initial value on the first run.
        this.velocity = 2.14748365E9f;
    }

    @Override
    public final void run() {
        // On the first run only, a starting speed above 2000 in either direction is capped to 2000
        // with its sign kept, so 3500 becomes 2000 and -2600 becomes -2000.
        if (this.velocity == 2.14748365E9f) {
            if (Math.abs(this.initialVelocity) > 2000.0f) {
                if (this.initialVelocity > 0.0f) {
                    this.velocity = 2000.0f;
                } else {
                    this.velocity = -2000.0f;
                }
            } else {
                this.velocity = this.initialVelocity;
            }
        }

        if (Math.abs(this.velocity) >= 0.0f && Math.abs(this.velocity) <= 20.0f) {
            this.owner.stopFling();
            owner.handler.sendEmptyMessage(2000);
            return;
        }

        // Distance per tick is velocity/100 truncated to int, so 2000 gives 20 and 150 gives 1. A
        // positive velocity lowers scrollOffset.
        int s = (int) (this.velocity * 10.0f / 1000.0f);
        PickerColumn column = this.owner;
        column.scrollOffset = column.scrollOffset - s;
        if (!this.owner.circular) {
            float height = this.owner.scale * this.owner.itemHeight;
            int topLimit = (int) (((float) (-this.owner.selectedIndex))
                    * height);
            int bottomLimit = (int) (((float) ((this.owner.items
                    .size() - 1)
                    - this.owner.selectedIndex)) * height);
            // Hitting an end pins the offset there and sets a speed of 40 pointing back inward.
            // The decay below cuts it to 20 in the same run, so the next run stops the fling.
            if (this.owner.scrollOffset <= topLimit) {
                this.velocity = 40.0f;
                this.owner.scrollOffset = topLimit;
            } else if (this.owner.scrollOffset >= bottomLimit) {
                this.owner.scrollOffset = bottomLimit;
                this.velocity = -40.0f;
            }
        }
        if (this.velocity < 0.0f) {
            this.velocity = this.velocity + 20.0f;
        } else {
            this.velocity = this.velocity - 20.0f;
        }
        owner.handler.sendEmptyMessage(1000);
    }
}
