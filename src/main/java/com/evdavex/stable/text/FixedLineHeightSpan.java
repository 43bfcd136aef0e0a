package com.evdavex.stable.text;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * A LineHeightSpan that enforces a fixed line-height.
 * This span does not push glyphs below the text-baseline;
 * instead it reduces the ascent.
 */
public class FixedLineHeightSpan implements LineHeightSpan {
    private final float lineHeight;
    private final String name;
    public FixedLineHeightSpan(String name, float lineHeight) {
        this.name = name;
        this.lineHeight = lineHeight;
    }

    @Override
    public void chooseHeight(CharSequence charSequence, int start, int end, int side, int space, Paint.FontMetricsInt fontMetricsInt) {

        // The first case that matches wins, so the cases run from the most severe clipping to
        // none.
        if (fontMetricsInt.descent > lineHeight) {
            //
            // The descent alone exceeds the line height: keep only the clipped descent
            //
            fontMetricsInt.descent = (int)Math.min(lineHeight, fontMetricsInt.descent);
            fontMetricsInt.bottom = fontMetricsInt.descent;
            // Ascent and top become the baseline, so all the line's height sits below it.
            fontMetricsInt.ascent = fontMetricsInt.top = 0;
        } else if (-fontMetricsInt.ascent + fontMetricsInt.descent > lineHeight) {
            //
            // Ascenders must be clipped from view, but don't bother with the
            // descent
            //
            fontMetricsInt.bottom = fontMetricsInt.descent;
            // Ascent is raised so that ascent to descent spans exactly lineHeight; for example a
            // descent of 5 with a height of 20 gives an ascent of -15.
            fontMetricsInt.ascent = fontMetricsInt.top =
                    (int) (-lineHeight + fontMetricsInt.descent);
        } else if (-fontMetricsInt.ascent + fontMetricsInt.bottom > lineHeight) {
            fontMetricsInt.top = fontMetricsInt.ascent;
            // Bottom is cut to lineHeight below the ascent, leaving ascent and descent as they
            // are.
            fontMetricsInt.bottom = (int) (fontMetricsInt.ascent + lineHeight);
        } else if (-fontMetricsInt.top + fontMetricsInt.bottom > lineHeight) {
            fontMetricsInt.top = (int) (fontMetricsInt.bottom - lineHeight);
        } else {
            float ft = lineHeight;
            //
            // Centre vertically within line
            //
            float textHeight = -fontMetricsInt.top + fontMetricsInt.bottom;
            float excess = ft - textHeight;
            // Spare space is truncated to whole pixels. For an excess of 5.7 that is 5, so top
            // moves up 3 and bottom moves down 2.
            double integralExcess = (int)excess;

            fontMetricsInt.top -= Math.ceil(integralExcess / 2);
            fontMetricsInt.bottom += Math.floor(integralExcess / 2);
            fontMetricsInt.ascent = fontMetricsInt.top;
            fontMetricsInt.descent = fontMetricsInt.bottom;
        }
    }

    @Override
    public String toString() {
        return name + "-line-height:" + lineHeight;
    }
}
