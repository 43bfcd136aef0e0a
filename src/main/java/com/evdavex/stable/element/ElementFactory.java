package com.evdavex.stable.element;

import android.view.View;

import com.evdavex.stable.baseview.BaseViewFactory;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The "element" component: a plain flex container holding child components, as "view" is.
 */
public class ElementFactory extends BaseViewFactory<View> {

    public ElementFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "element";
    }
}
