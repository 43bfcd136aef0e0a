package com.evdavex.stable.text;

import android.text.Spanned;

/**
 * Collects the spans of one type in a range of a Spanned into a reused array; count tells how
 * many of the array's entries are valid.
 */
public class SpanCollector<T> {
    private final Class<T> type;
    public int count;
    public T[] spans;

    public SpanCollector(Class<T> type) {
        this.type = type;
    }

    public void collect(Spanned text, int start, int end) {
        spans = text.getSpans(start, end, type);
        count = spans.length;
    }
}
