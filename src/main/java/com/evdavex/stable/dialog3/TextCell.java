package com.evdavex.stable.dialog3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavex.stable.widget4.ScreenMetrics;
import com.evdavex.stable.images.FontRegistry;

class TextCell extends FrameLayout {
    /**
     * Radii are given one per corner in the order top-left, top-right, bottom-right, bottom-left,
     * and are expanded by Drawables into x/y pairs.
     */
    final static float cornerRadius = Style.cornerRadius;
    public final static float[] topRadii = new float[]{cornerRadius, cornerRadius, 0, 0};
    public final static float[] bottomRadii = new float[]{0, 0, cornerRadius, cornerRadius};
    public final static float[] zeroRadii = new float[]{0, 0, 0, 0};
    public final static float[] allRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius};

    private TextView label;

    TextCell(Context context) {
        super(context);
        // Clickable so the cell gets the pressed state that drives the colors in its state lists.
        setClickable(true);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        FontRegistry.setTextSize(label, 16f, false);
        label.setSingleLine(false);
        label.setMinimumHeight(ScreenMetrics.dpToPx(34));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        int margin = ScreenMetrics.dpToPx(15);
        int vmargin = ScreenMetrics.dpToPx(5);
        lp.setMargins(margin, vmargin, margin, vmargin);
        label.setLayoutParams(lp);
        addView(label);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setTextColor(ColorStateList colorList) {
        label.setTextColor(colorList);
    }

    public void setTextColors(int pressColor, int selectColor) {
        setTextColor(Drawables.createTextColors(pressColor, selectColor));
    }

    public void setBackgroundFill(int color) {
        // A plain cell, such as the title, is rounded only at the top. Subclasses like ItemView
        // override setBackgroundColors to pick other corners.
        Drawable background = Drawables.createBackground(topRadii, color);
        this.setBackground(background);
    }

    public void setBackgroundColors(int stateColor, int selectColor) {
        StateListDrawable background = Drawables.createPressedBackground(topRadii, stateColor, selectColor);
        this.setBackground(background);
    }
}
