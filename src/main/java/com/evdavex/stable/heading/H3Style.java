/*
 * Builds the h3 style map: fontSize 1.17 × 16 ≈ 18.72px and a margin string of 1.0 × 18.72 ≈
 * 18.72px top and bottom with 0px sides. HeadingStyle makes the typeface bold.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

public class H3Style extends HeadingStyle {
    public H3Style(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public JsonMap buildStyle() {
        JsonMap jsonMap = new JsonMap();
        jsonMap.setValue("fontSize", HeadingStyle.getFontSizePx(3));
        String str = HeadingStyle.getMarginPx(3) + "px 0px";
        jsonMap.setValue("margin", str);
        return jsonMap;
    }

    @Override
    public String getName() {
        return "h3";
    }
}
