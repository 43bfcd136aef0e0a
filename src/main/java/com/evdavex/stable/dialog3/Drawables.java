package com.evdavex.stable.dialog3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;

final class Drawables {

    /**
     * text with press color
     * @param stateColor
     * @param selectColor
     * @return ColorStateList
     */
    static ColorStateList createTextColors(int stateColor, int selectColor) {
        // States are matched in order and the first match wins; the empty set at the end is the
        // fallback, so a pressed and enabled label shows selectColor.
        int[][] states = new int[][]{
            {android.R.attr.state_pressed, android.R.attr.state_enabled}, 
            {android.R.attr.state_enabled, android.R.attr.state_focused},
            { android.R.attr.state_enabled},
            {android.R.attr.state_focused},
            {android.R.attr.state_window_focused},
            {}
            
        };
        int[] colors = new int[]{
            selectColor,
            selectColor,
            stateColor,
            selectColor,
            stateColor,
            stateColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * background with press color
     * @param radius
     * @param stateColor
     * @param selectColor
     * @return StateListDrawable
     */
    static StateListDrawable createPressedBackground(float[] radius, int stateColor, int selectColor) {
        // Expands one radius per corner into the x/y pairs that setCornerRadii expects, in the
        // order top-left, top-right, bottom-right, bottom-left. The array needs at least four
        // entries.
        float[] corners = new float[]{radius[0], radius[0], radius[1], radius[1], radius[2], radius[2], radius[3], radius[3]};
        PaintDrawable normal = new PaintDrawable(stateColor);
        normal.setCornerRadii(corners);
        PaintDrawable pressed = new PaintDrawable(selectColor);
        pressed.setCornerRadii(corners);
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added before the empty catch-all state, because the first
        // matching state wins.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    static Drawable createBackground(final float[] radius, int color) {
        float[] corners = new float[]{radius[0], radius[0], radius[1], radius[1], radius[2], radius[2], radius[3], radius[3]};
        PaintDrawable drawable = new PaintDrawable(color);
        drawable.setCornerRadii(corners);
        return drawable;
    }

}
