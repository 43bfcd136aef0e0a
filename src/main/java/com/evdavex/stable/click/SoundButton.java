package com.evdavex.stable.click;

import android.content.Context;

import com.evdavex.stable.touch.HitAreaLayout;

/**
 * The view of a "label": a container whose tap is passed on to its target, with the click sound
 * of a tap in mode 0 and silent in any other mode.
 */
public class SoundButton extends HitAreaLayout {
    private int mode;

    public SoundButton(Context context) {
        super(context);
        setClickable(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
        setSoundEffectsEnabled(mode == 0);
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "[label]";
    }
}
