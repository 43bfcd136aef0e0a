/*
 * Applies frame properties from a JSON map to a FrameSettings view. onBindView hands each key to
 * applyProperty, whose switch calls one setter per known key and ignores unknown keys. Boolean
 * setters skip null values, and string setters skip empty ones. headers and pageParam skip null or
 * empty maps, while name is passed through as is. A relative url is resolved against the page
 * settings, and an empty url is cleared to null.
 */
package com.evdavex.stable.widget5;

import android.net.Uri;
import android.view.View;

import com.evdavex.stable.frame.FrameSettings;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;

/**
 * Applies frame properties to a frame view; views passed in must be FrameSettings.
 */
public class WebViewManager<T extends View> extends ViewComponent<T> {

    public WebViewManager(ModuleContext host) {
        super(host);
    }

    private void setAvm(FrameSettings view, JsonMap parameters) {
        Boolean avm = parameters.getBoolean("avm");
        if (avm != null) {
            view.setAvm(avm);
        }
    }

    private void setBounces(FrameSettings view, JsonMap parameters) {
        Boolean bounces = parameters.getBoolean("bounces");
        if (bounces != null) {
            view.setBounces(bounces);
        }
    }

    private void setCustomRefreshHeader(FrameSettings view, JsonMap parameters) {
        String header = parameters.getString("customRefreshHeader");
        // An empty header string leaves whatever refresh header the view already has.
        if (StringUtils.isEmpty(header)) return;
        view.setCustomRefreshHeader(header);
    }

    private void setData(FrameSettings view, JsonMap parameters) {
        String data = parameters.getString("data");
        if (StringUtils.isEmpty(data)) return;
        view.setData(data);
    }

    private void setHScrollBarEnabled(FrameSettings view, JsonMap parameters) {
        Boolean enabled = parameters.getBoolean("hScrollBarEnabled");
        if (enabled != null) {
            view.setHScrollBarEnabled(enabled);
        }
    }

    private void setHeaders(FrameSettings view, JsonMap parameters) {
        JsonMap data = parameters.getJsonMap("headers");

        // Null or entry-less header maps are skipped, so an empty object cannot clear headers
        // already set.
        if (data == null || data.hasNoEntries()) {
            return;
        }

        view.setHeaders(data);
    }

    private void setHistoryGestureEnabled(FrameSettings view, JsonMap parameters) {
        Boolean enabled = parameters.getBoolean("historyGestureEnabled");
        if (enabled != null) {
            // historyGestureEnabled is forwarded to the view's setReserved, not to a setter named
            // after it.
            view.setReserved(enabled);
        }
    }

    private void setName(FrameSettings view, JsonMap parameters) {
        view.setName(parameters.getString("name"));
    }

    private void setOverScrollMode(FrameSettings view, JsonMap parameters) {
        String header = parameters.getString("overScrollMode");
        // The mode reaches the view as a string; an empty string is skipped.
        if (StringUtils.isEmpty(header)) return;
        view.setOverScrollMode(header);
    }

    private void setPageParam(FrameSettings view, JsonMap parameters) {
        JsonMap pageParam = parameters.getJsonMap("pageParam");

        // The same rule as headers applies: null and empty pageParam maps are never sent.
        if (pageParam == null) return;
        if (pageParam.hasNoEntries()) {
            return;

        }
        view.setPageParam(pageParam);
    }

    private void setProgress(FrameSettings view, JsonMap parameters) {
        JsonMap progress = parameters.getJsonMap("progress");
        // Unlike headers, an empty progress map is still passed on; only null is skipped.
        if (progress != null) {
            view.setProgress(progress);
        }
    }

    private void setReload(FrameSettings view, JsonMap parameters) {
        Boolean reload = parameters.getBoolean("reload");
        if (reload != null) {
            view.setReload(reload);
        }
    }

    private void setScaleEnabled(FrameSettings view, JsonMap parameters) {
        Boolean enabled = parameters.getBoolean("scaleEnabled");
        if (enabled != null) {
            view.setScaleEnabled(enabled);
        }
    }

    private void setUrl(FrameSettings view, JsonMap parameters) {
        String url = parameters.getString("url");
        // Both null and "" become null, and setUrl is still called with that null. For example,
        // "url": "" sends null to the view, while "url": "page/a.html" is resolved first.
        if (url != null && !url.equals("")) {
            url = resolveUrl(url);
        } else {
            url = null;
        }
        // An exception from setUrl is printed and swallowed, so the binding loop in onBindView
        // goes on to the remaining keys.
        try {
            view.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVScrollBarEnabled(FrameSettings view, JsonMap parameters) {
        Boolean enabled = parameters.getBoolean("vScrollBarEnabled");
        if (enabled != null) {
            view.setVScrollBarEnabled(enabled);
        }
    }

    @Override
    public void onBindView(T view, JsonMap parameters) {
        // The view is cast per key, so a view that is not a FrameSettings fails on the first key,
        // and an empty map never casts it.
        for (String name : parameters.keySet()) {
            applyProperty(name, parameters, (FrameSettings) view);
        }
    }

    // relative urls are resolved against the page's settings
    private String resolveUrl(String uri) {
        // isRelative is true when the string has no scheme. For example, "index.html" goes to the
        // page settings resolver, while a string starting with a scheme such as "file:" is
        // returned unchanged.
        if (Uri.parse(uri).isRelative()) {
            return getPage().getSettings().resolve(uri);
        }
        return uri;
    }


    /**
     * Protected, so a subclass can override it to add or change keys. onBindView routes every key
     * through it.
     */
    protected void applyProperty(String name, JsonMap parameters, FrameSettings view) {
        switch (name) {
            case "allowEdit":
                setAllowEdit(view, parameters);
                break;
            case "avm":
                setAvm(view, parameters);
                break;
            case "bounces":
                setBounces(view, parameters);
                break;
            case "customRefreshHeader":
                setCustomRefreshHeader(view, parameters);
                break;
            case "data":
                setData(view, parameters);
                break;
            case "headers":
                setHeaders(view, parameters);
                break;
            case "overScrollMode":
                setOverScrollMode(view, parameters);
                break;
            case "hScrollBarEnabled":
                setHScrollBarEnabled(view, parameters);
                break;
            case "vScrollBarEnabled":
                setVScrollBarEnabled(view, parameters);
                break;
            case "historyGestureEnabled":
                setHistoryGestureEnabled(view, parameters);
                break;
            case "name":
                setName(view, parameters);
                break;
            case "pageParam":
                setPageParam(view, parameters);
                break;
            case "progress":
                setProgress(view, parameters);
                break;
            case "reload":
                setReload(view, parameters);
                break;
            case "scaleEnabled":
                setScaleEnabled(view, parameters);
                break;
            case "url":
                setUrl(view, parameters);
                break;
        }
    }

    private void setAllowEdit(FrameSettings view, JsonMap parameters) {
        Boolean enabled = parameters.getBoolean("allowEdit");
        // A null allowEdit is skipped, the same as the other boolean properties.
        if (enabled != null) {
            view.setAllowEdit(enabled);
        }
    }

    @Override
    public Object getProperty(T view, String property) {
        // Defers entirely to the base class lookup.
        return super.getProperty(view, property);
    }
}
