/*
 * Binds HitAreaLayout views (or subclasses) through ViewComponent, passing property binding and
 * property reads straight to the superclass with no handling of its own.
 */
package com.evdavex.stable.touch;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

public class ContainerBinder<T extends HitAreaLayout> extends ViewComponent<T> {

    public ContainerBinder(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public void onBindView(T view, JsonMap props) {
        super.onBindView(view, props);
    }

    @Override
    public Object getProperty(T view, String propertyName) {

        return super.getProperty(view, propertyName);
    }
}
