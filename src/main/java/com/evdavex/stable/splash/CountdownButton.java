package com.evdavex.stable.splash;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The skip button of the launcher image: it shows the seconds left, one fewer at each tick.
 */
class CountdownButton extends TextView {
    private int remaining;

    CountdownButton(Context context, int seconds) {
        super(context);
        this.remaining = seconds;
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x80000000);
        background.setCornerRadius(40);
        setBackground(background);
    }

    void start() {
        showRemaining();
    }

    boolean hasRemaining() {
        return remaining > 0;
    }

    void tick() {
        if (remaining > 0) {
            remaining--;
        }
        showRemaining();
    }

    private void showRemaining() {
        setText("跳过 " + remaining);
    }
}
