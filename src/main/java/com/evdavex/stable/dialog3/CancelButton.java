package com.evdavex.stable.dialog3;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

/**
 * The cancel cell below the item list, rounded on all four corners.
 */
class CancelButton extends TextCell {

    CancelButton(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundColors(int stateColor, int selectColor) {
        StateListDrawable background = Drawables.createPressedBackground(allRadii, stateColor, selectColor);
        setBackground(background);
    }
}
