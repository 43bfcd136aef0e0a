package com.evdavex.stable.markup;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textview.TextViewComponent;

/**
 * The "markup" component: text whose content is rendered as markup (markupEnabled on).
 */
public class MarkupFactory extends TextViewComponent {

    public MarkupFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public JsonMap createDefaultOptions() {
        JsonMap options = new JsonMap();
        options.setValue("markupEnabled", true);
        return options;
    }

    @Override
    public String getName() {
        return "markup";
    }
}
