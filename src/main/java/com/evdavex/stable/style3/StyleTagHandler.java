package com.evdavex.stable.style3;

import com.evdavex.stable.binding.BaseBinder;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The "style" tag: the CSS text it is given ("text" or "content") joins the page's style sheet, as
 * the rules of its scope or as global rules; the object keeps the text it added.
 */
public class StyleTagHandler extends BaseBinder<StringBuilder> {

    public StyleTagHandler(ModuleContext host) {
        super(host);
    }

    @Override
    public StringBuilder create(String name, JsonMap options) {
        return new StringBuilder();
    }

    @Override
    public void applyAttributes(String name, StringBuilder block, JsonMap attrs) {
        String css = attrs.getString("text");
        if (css == null) {
            css = attrs.getString("content");
        }
        if (css != null && css.length() > 0) {
            getHost().getStyleSheet().addStyleSheet(scopeOf(attrs), css);
            block.append(css);
        }
    }

    /**
     * A "scope..." attribute names the views the rules serve, as it does on a view
     * (ViewStyleApplier); without one the rules are global.
     */
    private static String scopeOf(JsonMap attrs) {
        for (String key : attrs.keySet()) {
            if (key.startsWith("scope")) {
                return key;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return "style";
    }
}
