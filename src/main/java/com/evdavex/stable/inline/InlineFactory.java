package com.evdavex.stable.inline;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textview.TextViewComponent;

/**
 * The "inline" component: a run of text, as "text" is.
 */
public class InlineFactory extends TextViewComponent {

    public InlineFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "inline";
    }
}
