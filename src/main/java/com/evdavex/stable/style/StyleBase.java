/*
 * Shared base for the style handlers. It keeps the module context and supplies value parsing,
 * pixel conversion and the lookup of a view's layout node.
 */
package com.evdavex.stable.style;

import android.view.View;

import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.textstyle.ValueParser;

abstract class StyleBase {
    protected ModuleContext context;

    StyleBase(ModuleContext context) {
        this.context = context;
    }

    final ModuleContext getContext() {
        return this.context;
    }

    /**
     * The default returns null; the handlers that extend this class override it and return a map.
     */
    JsonMap apply(View view, JsonMap map) {
        return null;
    }

    final boolean isEnabled(){
        return context.isActive();
    }

    static CssValue parseValue(String value) {
        return ValueParser.parseValueItem(value);
    }

    final String getTagName(){
        // The page's element is its own script object, named after the page.
        ScriptObject page = this.getContext().getScriptObject();
        return page != null ? page.getName() : null;
    }

    float toPixels(CssValue cssValue) {
        ModuleContext context = this.getContext();
        // Conversion goes through the context's style sheet, so the pixel size of a value depends
        // on that sheet.
        Float pixels = context.getStyleSheet().toPixels(cssValue);
        return pixels.floatValue();
    }

    float dpToPx(float dp) {
        return StyleResolver.floatToPx(dp);
    }

    float resolveLength(String value) {
        CssValue cssValue = parseValue(value);
        // Text that does not parse resolves to 0 pixels instead of failing.
        if (cssValue == null) return 0f;
        return toPixels(cssValue);
    }

    /**
     * Every handler reaches the layout node through FlexContainer.asFlexItem.
     */
    static LayoutNode getLayoutNode(View view) {
        return FlexContainer.asFlexItem(view);
    }
}
