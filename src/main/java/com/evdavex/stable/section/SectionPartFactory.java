package com.evdavex.stable.section;

import android.view.View;

import com.evdavex.stable.baseview.BaseViewFactory;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The "section-part" component: a plain flex container holding child components, as "view" is.
 */
public class SectionPartFactory extends BaseViewFactory<View> {

    public SectionPartFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "section-part";
    }
}
