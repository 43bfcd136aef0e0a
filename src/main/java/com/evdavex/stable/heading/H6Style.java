/*
 * Builds the h6 style map: fontSize 0.67 × 16 ≈ 10.72px and a margin string of 2.33 × 10.72 ≈
 * 24.98px top and bottom with 0px sides. HeadingStyle makes the typeface bold.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

public class H6Style extends HeadingStyle {
    public H6Style(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public JsonMap buildStyle() {
        JsonMap jsonMap = new JsonMap();
        jsonMap.setValue("fontSize", HeadingStyle.getFontSizePx(6));
        String str = HeadingStyle.getMarginPx(6) + "px 0px";
        jsonMap.setValue("margin", str);
        return jsonMap;
    }

    @Override
    public String getName() {
        return "h6";
    }
}
