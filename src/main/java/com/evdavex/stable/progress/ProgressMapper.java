/*
 * Maps an option map onto a ProgressView. onBindView walks every key, and applyAttribute sends
 * each known key to a small apply method. Each apply method reads its own value and leaves the
 * view untouched when that value is absent, empty or unparseable, so a partial map changes only
 * what it names. Unknown keys are ignored.
 */
package com.evdavex.stable.progress;

import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;

public class ProgressMapper extends ViewComponent<ProgressView> {

    public ProgressMapper(ModuleContext context) {
        super(context);
    }

    private void applyActive(ProgressView v, JsonMap m) {
        // toBoolean gives null for values it cannot read, in which case the animation flag stays
        // as it was.
        Boolean active= BooleanParser.toBoolean(m.getValue("active"));
        if (active!=null){
            v.setAnimate(active);
        }
    }

    private void applyActiveMode(ProgressView v, JsonMap m) {
        String activeMode= m.getString("active-mode");
        if (activeMode!=null){
            // The "active-mode" text is only stored as the view's label.
            v.setLabel(activeMode);
        }
    }

    private void applyMax(ProgressView v, JsonMap m) {
        Integer max= m.getInteger("max");
        if (max!=null){
            v.setMax(max);
        }
    }

    private void applyBackgroundColor(ProgressView v, JsonMap o2) {
        String bgColor= o2.getString("backgroundColor");
        if (StringUtils.isEmptyText(bgColor)){
            return;
        }
        // The fallback passed here is the same color ProgressView starts its background layer
        // with.
        v.setTrackColor(ColorParser.parse(bgColor, 0xffebebeb));
    }

    private void applyActiveColor(ProgressView v, JsonMap o2) {
        String activeColor= o2.getString("activeColor");
        if (StringUtils.isEmptyText(activeColor)){
            return;
        }
        // The fallback passed here is the same color ProgressView starts its progress layer with.
        v.setActiveColor(ColorParser.parse(activeColor, 0xff006bff));
    }

    protected void applyPercent(ProgressView v, JsonMap o) {
        Integer percent = o.getInteger("percent");
        if (percent != null) {
            // ProgressView clamps the value to 0..100 and switches to a fixed maximum of 100.
            v.setPercent(percent);
        }
    }

    protected void applyValue(ProgressView v, JsonMap o) {
        Integer value = o.getInteger("value");
        if (value != null) {
            v.setProgress(value);
        }
    }

    @Override
    public void onBindView(ProgressView v, JsonMap m) {
        // Keys are applied in the map's iteration order.
        for (String key:m.keySet()){
            applyAttribute(key, m, v);
        }
    }

    protected void applyAttribute(String key, JsonMap m, ProgressView w) {
        switch (key) {
            case "value":
                applyValue(w, m);
                break;
            case "percent":
                applyPercent(w, m);
                break;
            case "backgroundColor":
                applyBackgroundColor(w, m);
                break;
            case "activeColor":
                applyActiveColor(w, m);
                break;
            case "active":
                applyActive(w, m);
                break;
            case "active-mode":
                applyActiveMode(w, m);
                break;
            case "max":
                applyMax(w, m);
                break;
        }
    }

}
