package com.evdavex.stable.block;

import android.view.Gravity;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.style.BaseStyle;
import com.evdavex.stable.textview.FitTextView;

/**
 * Block style for the "p" tag: the base view aligned top-left, with a default vertical margin of
 * 16px and no horizontal margin.
 */
public class ParagraphBlock extends BaseStyle {

    public ParagraphBlock(ModuleContext rsContext) {
        super(rsContext);
    }

    @Override
    public FitTextView applyTypeface(JsonMap config) {
        FitTextView result = super.applyTypeface(config);
        result.setGravity(Gravity.LEFT | Gravity.TOP);
        return result;
    }

    @Override
    public JsonMap buildStyle() {
        JsonMap style = new JsonMap();
        style.setValue("margin", "16px 0px");
        return style;
    }

    @Override
    public String getName() {
        return "p";
    }
}
