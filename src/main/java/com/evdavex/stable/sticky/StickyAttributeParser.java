/*
 * Applies a sticky element's JSON attributes to its StickyHandler: offset-top, converted through
 * StyleResolver.fontIdToPx, becomes the scroll-top limit the view is pinned at, and container is
 * stored as given.
 */
package com.evdavex.stable.sticky;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.view.ViewComponent;

/**
 * 吸顶组件 属性解析器
 */
public class StickyAttributeParser extends ViewComponent<StickyHandler> {

    public StickyAttributeParser(ModuleContext activity) {
        super(activity);
    }

    /**
     * 解析容器
     */
    void parseContainer(StickyHandler view,JsonMap json){
        String container = json.getString("container");
        // A null container leaves the stored one unchanged.
        if (container != null) {
            view.setContainer(container);
        }
    }

    /**
     * 解析定位
     */
    void parseOffsetTop(StickyHandler view, JsonMap json) {
        Integer top = json.getInteger("offset-top");
        // A null value leaves the previous limit in place.
        if (top != null) {
            int offset = StyleResolver.fontIdToPx(top);
            view.setScrollTop(offset);
        }
    }

    @Override
    public void onBindView(StickyHandler view, JsonMap json) {
        // 解析吸顶高度
        if (json.has("offset-top")) {
            parseOffsetTop(view, json);
        }
        //设置容器
        if (json.has("container")){
            parseContainer(view,json);
        }
    }


}
