/*
 * Builds the h5 style map: fontSize 0.83 × 16 ≈ 13.28px and a margin string of 1.67 × 13.28 ≈
 * 22.18px top and bottom with 0px sides. HeadingStyle makes the typeface bold.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

public class H5Style extends HeadingStyle {
    public H5Style(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public JsonMap buildStyle() {
        JsonMap jsonMap = new JsonMap();
        jsonMap.setValue("fontSize", HeadingStyle.getFontSizePx(5));
        String str = HeadingStyle.getMarginPx(5) + "px 0px";
        jsonMap.setValue("margin", str);
        return jsonMap;
    }

    @Override
    public String getName() {
        return "h5";
    }
}
