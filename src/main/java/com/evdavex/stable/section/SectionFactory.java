package com.evdavex.stable.section;

import android.view.View;

import com.evdavex.stable.baseview.BaseViewFactory;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The "section" component: a plain flex container holding child components, as "view" is.
 */
public class SectionFactory extends BaseViewFactory<View> {

    public SectionFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "section";
    }
}
