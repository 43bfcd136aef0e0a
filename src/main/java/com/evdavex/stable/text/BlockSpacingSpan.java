package com.evdavex.stable.text;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

/**
 * Adds line-spacing as defined by <code>-block-space</code>.
 *
 * The spacing is added above the line where the span starts and
 * below the line where the span ends.
 */
public class BlockSpacingSpan implements LineHeightSpan {
    private float spacing;
    private final String name;

    public BlockSpacingSpan(String name, float spacing) {
        this.name = name;
        this.spacing = spacing;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int topLine, int direction, Paint.FontMetricsInt fm) {

        // Lines with zero or negative height are left alone.
        if (fm.descent - fm.ascent > 0) {
            // Negated so that adding it to ascent raises the top of the first line, and
            // subtracting it from bottom lowers the end of the last line.
            int spacing = (int)-this.spacing;
            Spanned spanned = (Spanned)text;
            if (spanned.getSpanStart(this) == start) {
                fm.ascent += spacing;
                // top is set one pixel below the new ascent; it no longer follows the font's own
                // top.
                fm.top = fm.ascent + 1;
            }

            if (spanned.getSpanEnd(this) == end) {
                fm.bottom -= spacing;
            }
        }
    }

    @Override
    public String toString() {
        return name + "-block-space:" + spacing;
    }
}
