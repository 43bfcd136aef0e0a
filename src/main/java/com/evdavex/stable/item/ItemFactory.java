package com.evdavex.stable.item;

import android.view.View;

import com.evdavex.stable.baseview.BaseViewFactory;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The "item" component: a plain flex container holding child components, as "view" is.
 */
public class ItemFactory extends BaseViewFactory<View> {

    public ItemFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "item";
    }
}
