package com.evdavex.stable.node;

import android.view.View;

import com.evdavex.stable.baseview.BaseViewFactory;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The "node" component: a plain flex container holding child components, as "view" is.
 */
public class NodeFactory extends BaseViewFactory<View> {

    public NodeFactory(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "node";
    }
}
