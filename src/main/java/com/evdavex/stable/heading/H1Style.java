/*
 * Builds the h1 style map: fontSize 2.0 × 16 = 32px and a margin string of 0.67 × 32 ≈ 21.44px top
 * and bottom with 0px sides. HeadingStyle makes the typeface bold.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

public class H1Style extends HeadingStyle {
    public H1Style(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public JsonMap buildStyle() {
        JsonMap jsonMap = new JsonMap();
        jsonMap.setValue("fontSize", HeadingStyle.getFontSizePx(1));
        String str = HeadingStyle.getMarginPx(1) + "px 0px";
        jsonMap.setValue("margin", str);
        return jsonMap;
    }

    @Override
    public String getName() {
        return "h1";
    }
}
