/*
 * Extends input attribute mapping for text areas. Text alignment is replaced by horizontal gravity
 * values, and auto height is added. onBindView runs the inherited binding first, then looks once
 * through the keys for either spelling of auto height.
 */
package com.evdavex.stable.textarea;

import android.view.Gravity;

import com.evdavex.stable.input.InputAttributeMapper;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

public class TextAreaAttrParser<T extends TextArea> extends InputAttributeMapper<T> {
    public TextAreaAttrParser(ModuleContext mContext) {
        super(mContext);
    }

    protected void parseAutoHeight(TextArea ta, JsonMap ns) {
        Boolean autoHeight;
        // The hyphenated key wins when both are present, e.g. {auto-height: false, autoHeight:
        // true} reads false and changes nothing.
        if(ns.hasKey("auto-height")) {
            autoHeight = ns.getBoolean("auto-height");
        } else {
            autoHeight = ns.getBoolean("autoHeight");
        }
        if(autoHeight != null) {
            // Only true is acted on; false leaves the height settings as they are.
            if(autoHeight) {
                // The layout params must already be FlexLayoutParams for this cast, meaning the
                // view sits inside a FlexContainer.
                FlexContainer.FlexLayoutParams cLp = (FlexContainer.FlexLayoutParams) ta.getLayoutParams();
                cLp.height = FlexContainer.FlexLayoutParams.WRAP_CONTENT;
                //view info的高度也标记为自适应
                ViewComponent.getViewInfo(ta).setHeightPercent("auto");
                ta.setAutoHeight(true);
            }
        }
    }

    @Override
    protected void applyTextAlign(T ta, JsonMap ns) {
        String align = ns.getString("textAlign");
        // The whole gravity is replaced by the horizontal value; any other text leaves the gravity
        // unchanged.
        switch (align) {
            case "left":
                ta.setGravity(Gravity.LEFT);
                break;
            case "center":
                ta.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case "right":
                ta.setGravity(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public void onBindView(T ta, JsonMap ns) {
        super.onBindView(ta, ns);
        for(String key: ns.keySet()) {
            if(key.equals("autoHeight") || key.equals("auto-height")) {
                parseAutoHeight(ta, ns);
                // Stops after the first match because parseAutoHeight reads both spellings itself,
                // so it runs only once.
                break;
            }
        }
    }

}
