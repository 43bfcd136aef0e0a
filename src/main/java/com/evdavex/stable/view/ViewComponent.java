/*
 * Base attribute handler for one Android view class, tied to a ModuleContext that supplies the
 * object registry, style sheet and Context. Subclasses get helpers that turn CSS-style strings
 * into pixels, find registered views by component id, and answer script reads of layout
 * properties.
 */
package com.evdavex.stable.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.AttributeHandler;
import com.evdavex.stable.registry.ObjectStore;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.textstyle.ValueParser;

/**
 * Component handler for views of type {@code T}.
 */

public class ViewComponent< T extends View> extends AttributeHandler<T> {
    private final ModuleContext page;

    public ViewComponent(final ModuleContext me) {
        this.page = me;
    }

    public final ObjectStore getRegistry() {
        return page.getObjectStore();
    }

    public final ModuleContext getPage() {
        return page;
    }

    /**
     * ValueParser yields null for an unparsable value, which becomes 0. Otherwise the style sheet
     * converts the value to pixels, and intValue drops any fraction.
     */
    public final int resolveDimension(String value) {
        CssValue dim = ValueParser.parseValueItem(value);
        if (dim == null) {
            return 0;
        }

        return getPage().getStyleSheet().toPixels(dim).intValue();
    }

    public void onBindView(T view, JsonMap attrs) {

    }

    /**
     * Offsets and sizes come from the last layout pass and pass through StyleResolver.convertInt.
     * INVISIBLE and GONE both report hidden, and unknown names return null.
     */
    @Override
    public Object getProperty(T view, String name) {
        switch (name) {

            case "offsetTop":
                return StyleResolver.convertInt(view.getTop());
            case "offsetLeft":
                return StyleResolver.convertInt(view.getLeft());
            case "offsetHeight":
                return StyleResolver.convertInt(view.getHeight());
            case "offsetWidth":
                return StyleResolver.convertInt(view.getWidth());
            case "visibility":
                return (view.getVisibility() == View.VISIBLE) ? "visible" : "hidden";
            case "opacity":
                return view.getAlpha();


            default:
                return null;
        }
    }

    public final Context getContext() {
        return page.getContext();
    }

    /**
     * Linear scan over every registered View that returns the first one whose ComponentState id
     * equals tag. A view without state gets an empty one attached during the scan.
     */
    public final View findViewByName(String tag) {
        if (TextUtils.isEmpty(tag)) return null;
        for (View view : getRegistry().getAll(View.class)) {
            if (ViewUtils.matchesViewId(view, tag)) return view;
        }
        return null;
    }

    public final int getIntAttribute(JsonMap attrs, String name) {
        String val = attrs.getString(name);

        return resolveDimension(val);
    }

    public static LayoutNode getViewInfo(View view) {
        return FlexContainer.asFlexItem(view);
    }
}
