package com.evdavex.stable.style;

import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.style2.DisplayStyles;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.transition.InterpolatorFactory;

/**
 * Handles how much of a view shows: {@code opacity} and {@code visibility}.
 */
class ColorStyle extends StyleBase {

    public ColorStyle(ModuleContext context) {
        super(context);
    }

    @Override
    public JsonMap apply(View view, JsonMap map) {
        JsonMap left = map.copy();
        for (String key : map.keySet()) {
            Object value = map.getValue(key);
            if (value == null) continue;
            switch (key) {
                case "opacity":
                    applyOpacity(view, value.toString());
                    break;
                case "visibility":
                    applyVisibility(view, value.toString());
                    break;
                default:
                    left.setValue(key, value);
                    break;
            }
        }
        return left;
    }

    /**
     * A number or a percent, kept between 0 and 1; anything else leaves the opacity alone.
     */
    private void applyOpacity(View view, String value) {
        CssValue opacity = parseValue(value);
        if (opacity == null || opacity.getUnitKind() == CssValue.KIND_KEYWORD) return;
        InterpolatorFactory.apply(view);
        view.setAlpha(Math.max(0f, Math.min(1f, opacity.floatValue())));
    }

    /**
     * "visible", "hidden" (still takes its space) and "collapse" (takes none) give the view
     * visibility constants of the same values.
     */
    private void applyVisibility(View view, String value) {
        int visibility = DisplayStyles.parsePositionGravity(value);
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            InterpolatorFactory.apply(view);
            view.setVisibility(visibility);
        }
    }
}
