/*
 * Registers the navigator component. It names the component, creates a NavigatorView for each
 * element and gives every view the same NavigatorArgParser for attribute binding. It also turns
 * the success, fail and complete custom attributes into flags on a per-view NavigatorCallbacks.
 * That object is created only when one of those attributes is first handled and is then stored on
 * the view, so a view without them never gets one, and its navigate calls skip all callbacks.
 */
package com.evdavex.stable.navigator2;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;

/**
 * Navigator component module for page routing.
 *
 * <p>This component supports navigate, redirect, reLaunch, and navigateBack operations.</p>
 * <p>使用示例：</p>
 * <pre>{@code
 * <navigator url="/pages/detail" open-type="navigate">跳转详情</navigator>
 * <navigator url="/pages/home" open-type="switchTab">切换首页</navigator>
 * }</pre>
 */
public class NavigatorModule extends ViewComponent2<NavigatorView> {


    private final NavigatorArgParser argParser;

    public NavigatorModule(ModuleContext context) {
        super(context);
        argParser = new NavigatorArgParser(context);
    }

    @Override
    public String getName() {
        return "navigator";
    }

    @Override
    public NavigatorView createView(JsonMap data) {
        // The element data is not used; configuration arrives through the arg parser and the
        // custom attributes.
        return new NavigatorView(getHost());
    }

    @Override
    public NavigatorArgParser getAccessor(NavigatorView view) {
        // One parser instance serves every view; the parser declares no fields of its own.
        return argParser;
    }


    /**
     * 处理自定义属性：成功回调。
     */
    private void enableSuccess(NavigatorView view, boolean enabled) {
        NavigatorCallbacks callbacks = getOrCreateCallbacks(view);
        callbacks.setSuccessEnabled(enabled);
    }

    /**
     * 处理自定义属性：失败回调。
     */
    private void enableFail(NavigatorView view, boolean enabled) {
        NavigatorCallbacks callbacks = getOrCreateCallbacks(view);
        callbacks.setFailEnabled(enabled);
    }

    /**
     * 处理自定义属性：完成回调。
     */
    private void enableComplete(NavigatorView view, boolean enabled) {
        NavigatorCallbacks callbacks = getOrCreateCallbacks(view);
        callbacks.setCompleteEnabled(enabled);
    }

    /**
     * Reuses the view's existing callbacks so that the three flags accumulate on one object.
     */
    private NavigatorCallbacks getOrCreateCallbacks(NavigatorView view) {
        NavigatorCallbacks callbacks = view.getCallbacks();
        if (callbacks == null) {
            callbacks = new NavigatorCallbacks(getHost(), view);
            view.setCallbacks(callbacks);
        }
        return callbacks;
    }

    @Override
    public void handleCustomAttr(String name, NavigatorView view, String key, boolean enabled) {
        // Any other key is passed to the base class unchanged.
        switch (key) {
            case "success":
                enableSuccess(view, enabled);
                break;
            case "fail":
                enableFail(view, enabled);
                break;
            case "complete":
                enableComplete(view, enabled);
                break;
            default:
                super.handleCustomAttr(name, view, key, enabled);
                break;
        }
    }

}
