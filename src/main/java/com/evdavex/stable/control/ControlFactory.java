package com.evdavex.stable.control;

import android.view.View;

import com.evdavex.stable.baseview.BaseViewFactory;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The "control" component: a plain flex container holding child components, as "view" is.
 */
public class ControlFactory extends BaseViewFactory<View> {

    public ControlFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "control";
    }
}
