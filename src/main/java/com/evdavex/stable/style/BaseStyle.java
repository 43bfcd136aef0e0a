package com.evdavex.stable.style;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textview.FitTextView;
import com.evdavex.stable.textview.TextViewComponent;

/**
 * Base of the text block tags (p, h1 to h6): a text component whose subclasses shape the view
 * they build and give the default style of their tag.
 */
public class BaseStyle extends TextViewComponent {

    public BaseStyle(ModuleContext context) {
        super(context);
    }

    @Override
    public FitTextView createView(JsonMap attrs) {
        return applyTypeface(attrs);
    }

    /**
     * Builds the text view of the tag.
     */
    public FitTextView applyTypeface(JsonMap attrs) {
        return super.createView(attrs);
    }

    @Override
    protected JsonMap createDefaultOptions() {
        return buildStyle();
    }

    /**
     * The default style of the tag, or null for none.
     */
    public JsonMap buildStyle() {
        return null;
    }
}
