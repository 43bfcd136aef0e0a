package com.evdavex.stable.heading;

import android.graphics.Typeface;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textview.FitTextView;
import com.evdavex.stable.style.BaseStyle;

public class HeadingStyle extends BaseStyle {
    // Font size and margin factors for h1..h6, relative to a 16px base size
    private static final float[] FONT_SCALES = {2.0f, 1.5f, 1.17f, 1.0f, 0.83f, 0.67f};
    private static final float[] MARGIN_SCALES = {0.67f, 0.83f, 1.0f, 1.33f, 1.67f, 2.33f};

    public HeadingStyle(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public FitTextView applyTypeface(JsonMap jsonMap) {
        FitTextView applyTypeface = super.applyTypeface(jsonMap);
        // Every heading level renders bold regardless of the style map.
        applyTypeface.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        return applyTypeface;
    }

    /**
     * The margin scales with the level's own font size, not the 16px base; level must be 1..6 or
     * the array index throws.
     */
    protected static float getMarginPx(int i) {
        return MARGIN_SCALES[i - 1] * getFontSizePx(i);
    }

    /**
     * Level must be 1..6; 0 or 7 throws ArrayIndexOutOfBoundsException.
     */
    protected static float getFontSizePx(int i) {
        return FONT_SCALES[i - 1] * 16.0f;
    }
}
