/*
 * Registers the "swiper" view type and routes script calls onto SwiperView2 instances. Each view
 * is created empty, and a single SwiperAttributeUpdater built in the constructor handles attribute
 * binding for all of them. The script methods named in operations arrive through
 * handleCustomMethod and become data loads, inserts and removals on the view. The "itemclick" and
 * "transition" flags toggle a click listener and pager transitions. On detach, the view's items
 * are cleared before the parent class finishes detaching.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

import java.util.List;

public class SwiperComponent extends ViewComponent2<SwiperView2> {

    /**
     * These are the names exposed to script through getBridgeObject. Each needs a matching case in
     * handleCustomMethod, or calling it does nothing.
     */
    private static String[] operations = {"load", "insert", "remove"};
    private final SwiperAttributeUpdater updater;

    public SwiperComponent(ModuleContext context) {
        super(context);
        updater = new SwiperAttributeUpdater(context);
    }


    @Override
    public SwiperView2 createView(JsonMap attributes) {
        // The attributes are not used here; they are applied later through the updater that
        // getAccessor returns.
        return new SwiperView2(getHost());
    }

    @Override
    public SwiperAttributeUpdater getAccessor(SwiperView2 view) {
        // The same updater is returned for every view.
        return updater;
    }

    @Override
    public String getName() {
        return "swiper";
    }


    @Override
    public void bindView(String viewConfigId, SwiperView2 view) {
        super.bindView(viewConfigId, view);
    }

    @Override
    public Object handleCustomMethod(SwiperView2 view, String methodName, JsonMap attributes, JsEmitter emitter) {
        // Unrecognized method names fall through and, like the known ones, return null.
        switch (methodName) {
            case "load":
                applyLoad(view, attributes);
                break;
            case "insert":
                applyInsert(view, attributes);
                break;
            case "remove":
                applyRemove(view, attributes);
                break;
        }
        return null;
    }

    private void applyLoad(SwiperView2 view, JsonMap attributes) {
        // Without a "data" list the load is skipped and the view keeps its current data.
        List list = attributes.getList("data", null);
        if(list != null) {
            view.loadData(list);
        }
    }

    private void applyInsert(SwiperView2 view, JsonMap attributes) {
        // "index" is required: getInteger returns an Integer, and unboxing a missing value into
        // int throws NullPointerException.
        int index = attributes.getInteger("index");
        List list = attributes.getList("data", null);
        if(list != null) {
            view.insertItems(index, list);
        }
    }

    private void applyRemove(SwiperView2 view, JsonMap attributes) {
        int index = attributes.getInteger("index");
        // Both "index" and "count" must be present, for the same unboxing reason as in
        // applyInsert.
        int count = attributes.getInteger("count");
        view.removeItems(index, count);
    }

    @Override
    public void handleCustomAttr(String viewConfigId, SwiperView2 view, String key, boolean enable) {
        switch (key) {
            case "itemclick":
                if(enable) {
                    // Each enable sets a fresh listener bound to this view; disabling clears it
                    // with null.
                    view.setOnItemClickListener(new SwiperItemListener(getHost(), view));
                }else {
                    view.setOnItemClickListener(null);
                }
                break;
            case "transition":
                view.setTransitionEnabled(enable);
                break;
            default:
                // Any other key is left to the parent class.
                super.handleCustomAttr(viewConfigId, view, key, enable);
        }
    }


    @Override
    public final Object getBridgeObject() {
        return ViewUtils.buildJsMethodProxy(operations);
    }

    @Override
    public void detachView(SwiperView2 view) {
        // Items are emptied first, so the pager holds no data by the time the parent detach runs.
        view.clearItems();
        super.detachView(view);
    }
}
