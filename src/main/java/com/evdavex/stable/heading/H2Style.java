/*
 * Builds the h2 style map: fontSize 1.5 × 16 = 24px and a margin string of 0.83 × 24 ≈ 19.92px top
 * and bottom with 0px sides. HeadingStyle makes the typeface bold.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

public class H2Style extends HeadingStyle {
    public H2Style(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public JsonMap buildStyle() {
        JsonMap jsonMap = new JsonMap();
        jsonMap.setValue("fontSize", HeadingStyle.getFontSizePx(2));
        String str = HeadingStyle.getMarginPx(2) + "px 0px";
        jsonMap.setValue("margin", str);
        return jsonMap;
    }

    @Override
    public String getName() {
        return "h2";
    }
}
