/*
 * Reports a fixed width to the layout and, when the measured text is narrower, spreads the spare
 * width evenly around every character while drawing. draw first drops one trailing whitespace
 * character, measures the rest with the run's character styles applied, and draws it plainly when
 * nothing is left over or when the justify flag is set. Otherwise drawJustified places each
 * character on its own, padding both sides of it.
 */
package com.evdavex.stable.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

/**
 * Justifies text (uniformly) based on a predefined text-width.
 */
public class JustifiedSpan extends ReplacementSpan {
    private float width;
    private boolean justify;
    private boolean bold;
    /**
     * Reused on every draw; collect refills its spans and count for the current run.
     */
    private SpanCollector<CharacterStyle> characterStyles =
            new SpanCollector<>(CharacterStyle.class);
    /**
     * Reused scratch paint, so the paint passed in by the layout is left unchanged by the styles.
     */
    private final TextPaint textPaint = new TextPaint();

    public JustifiedSpan() {
        this(0.0f);
    }

    public void setJustify(boolean justify) {
        this.justify = justify;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public JustifiedSpan(float width) {
        this.width = width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence run = text.subSequence(start, end);


        int textLength = run.length();
        // Only one trailing whitespace character is removed, so it does not take part in measuring
        // or spacing.
        if (Character.isWhitespace(run.charAt(textLength - 1))) {
            run = run.subSequence(0, textLength - 1);
            textLength = run.length();
        }

        if (run instanceof Spanned) {
            Spanned sp = (Spanned)run;

            characterStyles.collect(sp, 0, textLength);
            final TextPaint textPaint = this.textPaint;
            // The styles are applied on top of a copy of the layout's paint, so measuring sees,
            // for example, a size change from a styled span.
            textPaint.set(paint);

            //
            // Apply the run's character styles to a copy of the paint
            //
            for (int i = 0; i < characterStyles.count; i++) {
                characterStyles.spans[i].updateDrawState(textPaint);
            }

            paint = textPaint;
        }

        final float textTrailing = width - paint.measureText(run, 0, textLength);

        // No spare width, or the justify flag, means the whole run is drawn once from its original
        // text and range.
        if (textTrailing <= 0f || justify) {
            drawRun(canvas, text, start, end, x, y, bold, paint);
            return;
        } else {
            drawJustified(canvas, text, start, end, x, y, paint, run, textTrailing);
        }
    }

    private void drawJustified(Canvas canvas, CharSequence text, int start, int end, float x, int y, Paint paint, CharSequence textNoTrailingWs, float textTrailing) {
        // Derive the extra spacing
        final float spaceNeeded = textTrailing;
        final int length = textNoTrailingWs.length();

        int spaceCount = 0;

        for (int i = 0; i < length; i++) {
            if (Character.isWhitespace(textNoTrailingWs.charAt(i))) {
                spaceCount++;
            }
        }

        int alphaNum = length - spaceCount;
        // Whitespace and other characters are counted alike, so the sum is simply the run's
        // length.
        float extraSpaceCount = spaceCount + alphaNum;

        // Half the share goes before each character and half after. Example: width 100, text
        // measuring 80 over 4 characters gives 20 spare and 2.5 per side, 5 per character, which
        // adds up to 20 and fills the width.
        float extraPerStep = (spaceNeeded / extraSpaceCount) / 2f;

        for (int left = 0; left < length; left++) {
            int right = left + 1;
            float lw = paint.measureText(textNoTrailingWs, left, right);
            float newLeft = x + extraPerStep;

            // Draws from the trimmed run, so character indexes here are relative to it and not to
            // the span's start.
            drawRun(canvas, textNoTrailingWs, left, right, newLeft, y, bold, paint);
            x = newLeft;
            x += lw + extraPerStep;
        }
    }

    private static void drawRun(Canvas canvas, CharSequence word, int left, int right, float x, float y, boolean bold, Paint paint) {
        canvas.drawText(word, left, right, x, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int i, int i1, Paint.FontMetricsInt fontMetricsInt) {
        // When metrics are asked for, the paint's own font metrics are used unchanged; the size is
        // always the fixed width, truncated to an int.
        if (fontMetricsInt != null) {
            paint.getFontMetricsInt(fontMetricsInt);
        }
        return (int) width;
    }
}
