/*
 * Builds the h4 style map: fontSize 1.0 × 16 = 16px and a margin string of 1.33 × 16 ≈ 21.28px top
 * and bottom with 0px sides. HeadingStyle makes the typeface bold.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

public class H4Style extends HeadingStyle {
    public H4Style(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public JsonMap buildStyle() {
        JsonMap jsonMap = new JsonMap();
        jsonMap.setValue("fontSize", HeadingStyle.getFontSizePx(4));
        String str = HeadingStyle.getMarginPx(4) + "px 0px";
        jsonMap.setValue("margin", str);
        return jsonMap;
    }

    @Override
    public String getName() {
        return "h4";
    }
}
