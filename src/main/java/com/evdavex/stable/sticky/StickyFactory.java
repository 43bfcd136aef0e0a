/*
 * Registers the sticky element under the name sticky. It creates a StickyHandler for each element,
 * shares one attribute parser across all of them, and maps the boolean scroll attribute to
 * setStickyEnabled, passing every other flag to the superclass.
 */
package com.evdavex.stable.sticky;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;

/**
 * 吸顶组件 工厂
 */
public class StickyFactory extends ViewComponent2<StickyHandler> {
    private final StickyAttributeParser parser;

    public StickyFactory(ModuleContext context) {
        super(context);
        this.parser = new StickyAttributeParser(context);
    }

    @Override
    public StickyAttributeParser getAccessor(StickyHandler view) {
        return parser;
    }

    @Override
    public StickyHandler createView(JsonMap propMap) {
        // propMap is not read, so the handler starts with a zero scroll-top limit and events off.
        return new StickyHandler(getHost());
    }

    @Override
    public void handleCustomAttr(String viewId, StickyHandler view, String key, boolean flag) {
        if ("scroll".equals(key)) {
            view.setStickyEnabled(flag);
        } else {
            super.handleCustomAttr(viewId, view, key, flag);
        }
    }

    @Override
    public String getName() {
        return "sticky";
    }
}
