package com.evdavex.stable.dialog3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;

/**
 * List row whose corner rounding depends on its kind: 0 is the rounded top, 2 the rounded bottom,
 * and any other value square. A highlighted row ignores the style's text colors.
 */
class ItemView extends TextCell {
    private final int kind;
    private int position;
    private boolean highlighted;

    ItemView(Context context, int type, boolean highlighted) {
        super(context);
        this.kind = type;
        this.highlighted = highlighted;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setTextColors(int pressColor, int selectColor) {
        if (!highlighted) {
            super.setTextColors(pressColor, selectColor);
        } else {
            // Highlighted rows use fixed opaque red in every state.
            ColorStateList colors = Drawables.createTextColors(0xffff0000, 0xffff0000);
            setTextColor(colors);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setBackgroundColors(int pressColor, int selectColor) {
        float[] radii = zeroRadii;
        if (kind == 0) {
            radii = topRadii;
        } else {
            if (kind == 2) {
                radii = bottomRadii;
            }
        }
        StateListDrawable drawable = Drawables.createPressedBackground(radii, pressColor, selectColor);
        setBackground(drawable);
    }
}
