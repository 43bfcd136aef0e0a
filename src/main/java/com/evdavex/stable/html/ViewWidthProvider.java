package com.evdavex.stable.html;

import android.widget.TextView;

/**
 * The width a text view has for its content, or 0 before it is laid out.
 */
class ViewWidthProvider implements HtmlText.WidthProvider {
    private final TextView view;

    ViewWidthProvider(TextView view) {
        this.view = view;
    }

    @Override
    public float getWidth() {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        return width > 0 ? width : 0;
    }
}
