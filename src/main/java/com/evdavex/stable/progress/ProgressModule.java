/*
 * Registers the "progress" view type with a default size of 160 by 6 and creates a ProgressView
 * for each instance. On attribute updates it lets the shared ProgressMapper apply
 * progress-specific keys, then hands the same map to the base class.
 */
package com.evdavex.stable.progress;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;

public class ProgressModule extends ViewComponent2<ProgressView> {

    private final ProgressMapper mapper;

    public ProgressModule(ModuleContext engine) {
        super(engine);
        mapper = new ProgressMapper(engine);
    }

    @Override
    public JsonMap createDefaultOptions() {
        JsonMap options = new JsonMap();
        options.setValue("width", 160);
        options.setValue("height", 6);
        return options;
    }

    @Override
    public ProgressView createView(JsonMap m) {
        return new ProgressView(getContext());
    }

    @Override
    public void applyAttributes(String ref, ProgressView view, JsonMap m) {
        // The mapper walks every key of the map, value and colors included, only when
        // "backgroundColor" is present. Without that key, only the base class handles the update.
        if (m.has("backgroundColor")){
            ProgressMapper mapper = getAccessor(view);
            mapper.onBindView(view, m);
        }
        super.applyAttributes(ref, view, m);
    }

    @Override
    public ProgressMapper getAccessor(ProgressView view) {
        // Every view gets the same mapper instance, which is created once in the constructor.
        return mapper;
    }

    @Override
    public void handleCustomAttr(String key, ProgressView v, String value, boolean allowed) {
        "activeend".equals(value);
    }

    @Override
    public String getName() {
        return "progress";
    }

}
