/*
 * createView asks the host settings for a frame group and falls back to DefaultPageView. The two
 * script commands map to FrameGroupSettings calls. The "change" attribute installs a
 * FrameChangeListener once and afterwards only toggles it on or off. Custom handlers cast the view
 * to FrameGroupSettings.
 */
package com.evdavex.stable.widget5;

import android.view.View;

import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.frame.FrameItem;
import com.evdavex.stable.frame.FrameListener;
import com.evdavex.stable.bridge.FrameGroupSettings;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

import java.util.List;

/**
 * Script module "frame-group"; its views are frame groups (FrameGroupSettings), and property binding is delegated
 * to PageViewManager.
 */
public class FrameGroupManager<T extends View> extends ViewComponent2<View> {

    /**
     * Command names exposed to script through the proxy built in getBridgeObject.
     */
    private static String[] commands = {"load", "setIndex"};
    private final PageViewManager<View> pageManager;

    public FrameGroupManager(ModuleContext host) {
        super(host);
        pageManager = new PageViewManager<>(host);
    }

    @Override
    public PageViewManager<View> getAccessor(View view) {
        return pageManager;
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.buildJsMethodProxy(commands);
    }

    @Override
    public Object handleCustomMethod(View view, String method, JsonMap parameters, JsEmitter jsEmitter) {
        // The mapping is crosswise: "setIndex" runs loadFrame, which navigates to an index, and
        // "load" runs setFrames, which replaces the frame list. Any other name returns null with
        // no effect.
        switch (method) {
            case "setIndex":
                loadFrame((FrameGroupSettings) view, parameters);
                break;
            case "load":
                setFrames((FrameGroupSettings) view, parameters);
                break;
        }
        return null;
    }

    @Override
    public View createView(JsonMap parameters) {
        // A non-null result is cast to View, so whatever createFrameGroup returns must also be a
        // View.
        FrameGroupSettings pageView = getHost().getSettings().createFrameGroup(parameters);
        // no page view found: use the built-in one
        return pageView == null ? new DefaultPageView(getContext()) : (View) pageView;
    }

    @Override
    public void detachView(View view) {
        super.detachView(view);
    }

    @Override
    public void handleCustomAttr(String id, View view, String name, boolean custom) {
        // Only the "change" attribute is handled here; every other attribute goes to the base
        // class.
        if ("change".equals(name)) {
            updateChangeListener(id, (FrameGroupSettings) view, name, custom);
        } else {
            super.handleCustomAttr(id, view, name, custom);
        }
    }

    private void setFrames(FrameGroupSettings view, JsonMap parameters) {
        List<FrameItem> items = parameters.getList("frames", FrameItem.class);
        if (items != null) {
            // The frames are passed together with the host settings path. A missing "frames" list
            // leaves the view unchanged.
            view.setFrames(getHost().getSettings().getPath(), items);
        }
    }

    private void updateChangeListener(String id, FrameGroupSettings view, String eventType, boolean custom) {
        // The listener is created once per view and then reused, so later "change" updates only
        // flip its enabled flag. The cast below assumes any existing listener is a
        // FrameChangeListener.
        FrameListener listener = view.getListener();
        if (listener == null) {
            ScriptObject scriptObject = getStateOf((View) view);
            // This view's script object becomes the dispatcher, and the attribute name "change"
            // becomes the event name.
            listener = new FrameChangeListener(scriptObject, eventType);
            view.setListener(listener);
        }
        ((FrameChangeListener) listener).setEnabled(custom);
    }

    private void loadFrame(FrameGroupSettings view, JsonMap parameters) {
        // Without an index nothing is navigated. url defaults to null, and scroll and reload
        // default to false. For example, {"index":2} calls navigate(2, null, false, false).
        Integer index = parameters.getInt("index");
        if (index == null) {
            return;
        }
        String url = parameters.getStringOr("url", null);
        boolean scroll = parameters.getBooleanOr("scroll", false);
        boolean reload = parameters.getBooleanOr("reload", false);
        view.navigate(index, url, scroll, reload);
    }


    @Override
    public String getName() {
        return "frame-group";
    }
}
