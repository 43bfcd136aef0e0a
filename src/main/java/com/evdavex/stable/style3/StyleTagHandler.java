package com.evdavex.stable.style3;

import com.evdavex.stable.binding.BaseBinder;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The "style" tag: the CSS text it is given ("text" or "content") joins the page's style sheet as
 * global rules; the object keeps the text it added.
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
            getHost().getStyleSheet().addStyleSheet(null, css);
            block.append(css);
        }
    }

    @Override
    public String getName() {
        return "style";
    }
}
