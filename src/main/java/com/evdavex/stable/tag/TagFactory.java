package com.evdavex.stable.tag;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textview.TextViewComponent;

/**
 * The "tag" component: a run of text, as "text" is.
 */
public class TagFactory extends TextViewComponent {

    public TagFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "tag";
    }
}
