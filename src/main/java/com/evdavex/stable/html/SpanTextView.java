/*
 * A TextView that re-justifies its text whenever its size, text or text size changes.
 * relayoutSpans copies the laid-out text and strips any old JustifiedSpan objects. If
 * JustifyMarkerSpan markers exist, it puts a new JustifiedSpan over each qualifying line and sets
 * the result back as the text. The skipRefresh flag stops that setText from starting another pass
 * through onTextChanged.
 */
package com.evdavex.stable.html;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.evdavex.stable.text.JustifiedSpan;
import com.evdavex.stable.textstyle.TextStyler;

public class SpanTextView extends TextView {
    private boolean skipRefresh;

    public SpanTextView(Context context) {
        super(context);
        TextStyler.applyDefaultText(this);
        enableNestedScrolling(true);
    }

    private final void enableNestedScrolling(boolean enable) {
        if (Build.VERSION.SDK_INT >= 21) {
            super.setNestedScrollingEnabled(true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayoutSpans();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The flag is set just before relayoutSpans' own setText, so only that call is skipped,
        // and the flag is then cleared.
        if (skipRefresh) {
            skipRefresh = false;
            return;
        }
        relayoutSpans();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        relayoutSpans();
    }

    private void relayoutSpans() {
        Layout layout = getLayout();
        if (layout != null) {
            CharSequence raw = layout.getText();
            if (raw != null && raw.length() != 0) {
                int lineCount = layout.getLineCount();
                SpannableStringBuilder sb = new SpannableStringBuilder(raw);
                // Removing earlier spans first keeps repeated passes from stacking them.
                clearDrawSpans(sb);
                JustifyMarkerSpan[] spans = sb.getSpans(0, sb.length(), JustifyMarkerSpan.class);
                if (spans != null && spans.length != 0) {
                    int paddingLeft = this.getPaddingLeft();
                    int paddingRight = this.getPaddingRight();
                    // The width given to each span excludes horizontal padding.
                    int availWidth = getWidth() - paddingLeft - paddingRight;

                    for(int i = 0; i < lineCount; ++i) {
                        int start = layout.getLineStart(i);
                        int end = layout.getLineEnd(i);
                        // Every line except the last is handled, or the single line when there is
                        // only one.
                        if (lineCount <= 1 || i < lineCount - 1) {
                            ImageSpan[] imgSpans = sb.getSpans(start, end, ImageSpan.class);
                            // Lines that contain an image are left unjustified.
                            if (imgSpans == null || imgSpans.length <= 0) {
                                JustifyMarkerSpan[] jspans = sb.getSpans(start, end, JustifyMarkerSpan.class);
                                if (jspans != null && jspans.length != 0) {
                                    for (JustifyMarkerSpan u : jspans) {
                                        JustifiedSpan span = new JustifiedSpan(availWidth);
                                        span.setBold(layout.isRtlCharAt(start));
                                        // One span is added for each marker overlapping the line,
                                        // and each span covers the whole line.
                                        sb.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        int textStart = sb.getSpanStart(u);
                                        int textEnd = sb.getSpanEnd(u);
                                        // Justify is turned on only when the line starts at or
                                        // after the marker and ends at or past its end. For
                                        // example, with a marker at 0–50, a line at 40–60
                                        // qualifies but a line at 0–40 does not.
                                        if (start >= textStart && end >= textEnd) {
                                            span.setJustify(true);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    this.skipRefresh = true;
                    super.setText(sb);
                }
            }
        }
    }

    /**
     * Removes every JustifiedSpan over the builder's full length, leaving other spans in place.
     */
    static final void clearDrawSpans(SpannableStringBuilder sb) {
        int len = sb.length();
        JustifiedSpan[] spans = sb.getSpans(0, len, JustifiedSpan.class);
        if (spans != null && spans.length != 0) {
            for (JustifiedSpan span : spans) {
                sb.removeSpan(span);
            }

        }
    }
}
