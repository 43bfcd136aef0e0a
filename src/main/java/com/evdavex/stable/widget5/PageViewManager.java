/*
 * Applies frame-group properties from a JSON map. onBindView walks each key present and calls the
 * matching setter for scrollEnabled, index, name or preload, ignoring all other keys. The index,
 * preload and scrollEnabled setters skip a null value, while name is always passed on, even when
 * it is null.
 */
package com.evdavex.stable.widget5;

import android.view.View;

import com.evdavex.stable.bridge.FrameGroupSettings;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

/**
 * Applies frame-group page properties; the view passed in must be a FrameGroupSettings or the casts below
 * throw.
 */
public class PageViewManager<T extends View> extends ViewComponent<T> {

    public PageViewManager(ModuleContext host) {
        super(host);
    }

    private void setName(FrameGroupSettings view, JsonMap parameters) {
        view.setName(parameters.getString("name"));
    }

    private void setPreload(FrameGroupSettings view, JsonMap parameters) {
        Integer preload = parameters.getInt("preload");
        if (preload != null) {
            // The Integer is unboxed only after the null check. For example, "preload": 2 calls
            // setPreload(2), while a null preload leaves the view untouched.
            view.setPreload(preload);
        }
    }

    private void setScrollEnabled(FrameGroupSettings view, JsonMap parameters) {
        Boolean scrollEnabled = parameters.getBoolean("scrollEnabled");
        if (scrollEnabled != null) {
            // The script property scrollEnabled maps to the view's swipe setting.
            view.setSwipeEnabled(scrollEnabled);
        }
    }

    @Override
    public void onBindView(T view, JsonMap parameters) {
        // Keys are applied in the map's iteration order, so when index and preload both arrive,
        // the order they reach the view follows keySet rather than a fixed sequence.
        for (String name : parameters.keySet()) {
            switch (name) {
                case "scrollEnabled":
                    setScrollEnabled((FrameGroupSettings) view, parameters);
                    break;
                case "index":
                    setIndex((FrameGroupSettings) view, parameters);
                    break;
                case "name":
                    setName((FrameGroupSettings) view, parameters);
                    break;
                case "preload":
                    setPreload((FrameGroupSettings) view, parameters);
                    break;
            }
        }
    }

    private void setIndex(FrameGroupSettings view, JsonMap parameters) {
        Integer index = parameters.getInt("index");
        if (index != null) {
            view.setIndex(index);
        }
    }

    @Override
    public Object getProperty(T view, String property) {
        // Defers entirely to the base class lookup.
        return super.getProperty(view, property);
    }
}
