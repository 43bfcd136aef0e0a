/*
 * Layout that a ScrollEffectHelper can pin. It reports its configured scroll-top limit and, when
 * enabled, forwards each scroll position it receives to a script listener as a scroll event
 * carrying scrollTop and isFixed.
 */
package com.evdavex.stable.sticky;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.touch.HitAreaLayout;

/**
 * 吸顶粘性组件
 */
public class StickyHandler extends HitAreaLayout implements StickyCallback {

    // 吸顶偏移位置
    private int scrollTop;
    // 是否派发 scroll 事件
    private boolean stickyEnabled;
    // 容器
    private String container;
    //scroll方法监听者
    private ScriptObject listener;
    /**
     * Event object reused for every scroll call; it exists only while events are enabled.
     */
    private EventData payload;

    public StickyHandler(ModuleContext activity) {
        super(activity);
    }

    /**
     *  滚动回调
     * @param scrollY 当前位置
     * @param isFixed 是否吸顶
     */
    @Override
    public void onScroll(int scrollY, boolean isFixed) {
        if (this.stickyEnabled && listener != null) {
            // The position is passed through StyleResolver.convertInt before it is reported.
            int y = StyleResolver.convertInt(scrollY);
            payload.put("scrollTop", y);
            payload.put("isFixed", isFixed);
            listener.invokeFunction("scroll", payload);
        }
    }

    public void setStickyEnabled(boolean bool) {
        stickyEnabled = bool;
        if (bool) {
            // Enabling looks up the listener for this view and allocates the payload; disabling
            // drops both, so onScroll sends nothing.
            listener = getModuleContext().getObjectStore().typeOf(this);
            payload = new EventData();
        } else {
            listener = null;
            payload = null;
        }
    }

    void setScrollTop(int scrollTop) {
        this.scrollTop = scrollTop;
    }

    @Override
    public int getScrollTop() {
        return scrollTop;
    }

    void setContainer(String container) {
        this.container = container;
    }

    @Override
    public String toString() {
        return "[sticky]";
    }
}
