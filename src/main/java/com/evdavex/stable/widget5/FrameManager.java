/*
 * Script module "frame". It creates a frame view from the host settings, or a DefaultWebView when
 * the settings return null. All property binding is handed to a single WebViewManager. New frames
 * default to full width and height, and no custom methods are handled.
 */
package com.evdavex.stable.widget5;

import android.view.View;

import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.frame.FrameSettings;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;

public class FrameManager extends ViewComponent2<View> {

    private final WebViewManager<View> webViewManager;

    public FrameManager(ModuleContext host) {
        super(host);
        webViewManager = new WebViewManager<>(host);
    }

    @Override
    public JsonMap createDefaultOptions() {
        JsonMap parameter = new JsonMap();
        parameter.setValue("height", "100%");
        parameter.setValue("width", "100%");
        return parameter;
    }

    @Override
    public WebViewManager<View> getAccessor(View view) {
        return webViewManager;
    }

    @Override
    public Object handleCustomMethod(View view, String method, JsonMap parameters, JsEmitter jsEmitter) {
        // Every custom method call returns null and leaves the view as it was.
        return null;
    }

    @Override
    public View createView(JsonMap parameters) {
        // A non-null FrameSettings is cast to View, so createFrame must return a View.
        FrameSettings view = getHost().getSettings().createFrame(parameters);
        // no web view found: use the built-in one
        return view == null ? new DefaultWebView(getHost().getContext()) : (View) view;
    }

    @Override
    public void detachView(View view) {
        super.detachView(view);
    }

    @Override
    public String getName() {
        return "frame";
    }
}
