/*
 * Registers the "button" component. It builds a StyledButton for each view and hands every view
 * the one ButtonTypeBehavior. It also supplies default padding, border, radius and background as
 * style strings.
 */
package com.evdavex.stable.button;

import android.widget.Button;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;

public class ButtonComponent<T extends Button> extends ViewComponent2<T> {

    /**
     * One instance is made in the constructor and shared by all views of this component.
     */
    private final ButtonTypeBehavior binder;

    public ButtonComponent(ModuleContext context) {
        super(context);
        binder = new ButtonTypeBehavior(context);
    }

    @Override
    public String getName() {
        return "button";
    }

    @Override
    public T createView(JsonMap attr) {
        // The attributes are not read here, and the cast to T is unchecked.
        return (T) new StyledButton(getContext());
    }

    @Override
    public ButtonTypeBehavior getAccessor(T view) {
        return binder;
    }

    @Override
    public JsonMap createDefaultOptions() {
        JsonMap map = new JsonMap();
        map.setValue("padding", "6px 20px");
        map.setValue("border", "1px solid #dfdfdf");
        map.setValue("borderRadius", "4px");
        map.setValue("backgroundColor", "#f8f8f8");
        return map;
    }
}
