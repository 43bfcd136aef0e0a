/*
 * Registers the "movable-area" component. createView builds a MovableArea on the host, getAccessor
 * supplies the attribute binder, and createDefaultOptions gives a new element a 10px by 10px size.
 */
package com.evdavex.stable.movable;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;

public class MovableAreaComponent extends ViewComponent2<MovableArea> {

    private final MovableAreaAttributes attributes;

    public MovableAreaComponent(ModuleContext context) {
        super(context);
        // One binder is built per component and reused for every view, because
        // MovableAreaAttributes holds no fields of its own.
        attributes = new MovableAreaAttributes(context);
    }

    @Override
    public String getName() {
        return "movable-area";
    }

    @Override
    public MovableArea createView(JsonMap props) {
        return new MovableArea(getHost());
    }

    @Override
    public MovableAreaAttributes getAccessor(MovableArea view) {
        // The view argument is not consulted, so all MovableArea instances share this binder.
        return attributes;
    }

    @Override
    public JsonMap createDefaultOptions() {
        JsonMap options = new JsonMap();
        options.setValue("width", "10px");
        options.setValue("height", "10px");
        return options;
    }
}
