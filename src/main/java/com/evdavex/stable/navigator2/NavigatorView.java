/*
 * Clickable view that, when tapped, builds a request map from its attributes and passes it to the
 * module context's settings through getGlobal with a numeric code. With target self, the open type
 * chooses in-app routing (navigate, navigateBack, reLaunch, redirect, switchTab). Any other target
 * either exits or sends an outbound navigate request built from extra data, version, short link,
 * package and path. NavigatorArgParser fills the attributes through package-private setters, and
 * NavigatorModule sets callbacks. Only the outbound navigate path reports success, fail and
 * complete.
 */
package com.evdavex.stable.navigator2;

import android.view.View;

import com.evdavex.stable.component.ComponentView;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.StringUtils;

/**
 * Navigation component for page routing.
 *
 * <p>This component supports navigate, redirect, reLaunch, and navigateBack operations.</p>
 * <p>使用示例：</p>
 * <pre>{@code
 * <navigator url="/pages/detail" open-type="navigate">跳转详情</navigator>
 * <navigator url="/pages/home" open-type="switchTab">切换首页</navigator>
 * }</pre>
 */
public class NavigatorView extends ComponentView {

    /**
     * Defaults are target self and open type navigate, so a tap with only url set opens that page;
     * delta 1 goes back one page.
     */
    private String target = "self";
    private String openType = "navigate";
    private int delta = 1;
    String hoverClass;
    boolean hoverStopPropagation;
    long hoverStartTime = 50;
    long hoverStayTime = 600;
    private String url;
    private String path;
    private String androidPackage;
    private Object extraData;
    private String version = "release";
    private String shortLink;
    private NavigatorCallbacks callbacks;

    public NavigatorView(ModuleContext context) {
        super(context);
        // The listener is attached in the constructor, so every navigator reacts to taps whatever
        // its attributes.
        setupClickListener();
    }

    /**
     * Every request wraps its arguments under "arg". Here the animation type is none, and delta is
     * left out when it is 1 or less; for example, delta 3 sends
     * {"arg":{"animation":{"type":"none"},"delta":3}}.
     */
    private void navigateBack() {
        JsonMap execData = new JsonMap();
        JsonMap argData = new JsonMap();
        JsonMap animationOpts = new JsonMap();
        animationOpts.setValue("type", "none");
        argData.setValue("animation", animationOpts);
        if (delta > 1) {
            argData.setValue("delta", delta);
        }
        execData.setValue("arg", argData);
        getModuleContext().getSettings()
                .getGlobal(12, execData);
    }

    /**
     * Sends url with navigateToOpen true and an empty navigationBar map.
     */
    private void navigateTo() {
        JsonMap execData = new JsonMap();
        JsonMap argData = new JsonMap();
        if (!argData.containsKey("navigationBar")) {
            argData.setValue("navigationBar", new JsonMap());
        }
        argData.setValue("url", url);
        argData.setValue("navigateToOpen", true);
        execData.setValue("arg", argData);
        getModuleContext().getSettings()
                .getGlobal(112, execData);
    }

    /**
     * Goes to the page named root with no animation; url is not sent.
     */
    private void reLaunch() {
        JsonMap execData = new JsonMap();
        JsonMap argData = new JsonMap();
        JsonMap animationOpts = new JsonMap();
        animationOpts.setValue("type", "none");
        argData.setValue("animation", animationOpts);
        argData.setValue("name", "root");
        execData.setValue("arg", argData);
        getModuleContext().getSettings().getGlobal(126, execData);
    }

    /**
     * Opens url the same way navigate does, then 500 ms later runs navigateBack with the current
     * delta.
     */
    private void redirectTo() {
        navigateTo();
        getModuleContext().postDelayed(new Runnable() {
            public void run() {
                navigateBack();
            }
        }, 500L);
    }

    /**
     * Sends only url, with no animation or delta.
     */
    private void switchTab() {
        JsonMap execData = new JsonMap();
        JsonMap argData = new JsonMap();
        argData.setValue("url", url);
        execData.setValue("arg", argData);
        getModuleContext().getSettings()
                .getGlobal(114, execData);
    }

    /**
     * Closes the app without asking ("silent").
     */
    private void exit() {
        JsonMap execData = new JsonMap();
        JsonMap argData = new JsonMap();
        argData.setValue("silent", true);
        execData.setValue("arg", argData);
        getModuleContext().getSettings()
                .getGlobal(5, execData);
    }

    /**
     * Arguments are filled only when the open type is navigate; other types send an empty arg map.
     * A non-empty short link takes precedence: then neither androidPackage nor path is sent.
     * Otherwise each non-empty one is added, with path sent as uri.
     */
    private void navigate() {
        JsonMap data = new JsonMap();
        JsonMap argData = new JsonMap();
        if ("navigate".equals(openType)) {
            if (extraData != null) {
                argData.setValue("appParam", extraData);
            }
            if (!StringUtils.isEmpty(version)) {
                argData.setValue("version", version);
            }
            if (!StringUtils.isEmpty(shortLink)) {
                argData.setValue("uri", identity(shortLink));
            } else {
                if (!StringUtils.isEmpty(androidPackage)) {
                    argData.setValue("androidPkg", identity(androidPackage));
                }

                if (!StringUtils.isEmpty(this.path)) {
                    argData.setValue("uri", identity(this.path));
                }
            }
        }

        data.setValue("arg", argData);
        // The result is converted to a string and compared with "t"; null or any other value
        // counts as failure.
        Object result = getModuleContext().getSettings().getGlobal(3, data);

        // Without callbacks, neither a result nor a complete notification is sent.
        if (callbacks == null) {
            return;
        }

        // 处理 success/fail 回调
        if ((result != null) && ("t".equals(result.toString()))) {
            callbacks.notifyResult(true);
        } else {
            callbacks.notifyResult(false);
        }

        // 处理 complete 回调（延迟执行）
        getModuleContext().postDelayed(new Runnable() {
            public void run() {
                callbacks.notifyComplete();
            }
        }, 500);
    }

    private String identity(String value) {
        return value;
    }

    /**
     * 设置点击监听器。
     */
    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                handleClick();
            }
        });
    }

    /**
     * 处理点击事件：target 为 self 时按 open-type 在应用内跳转，否则退出或调用外部跳转。
     */
    private void handleClick() {

        if (!"self".equals(target)) {
            if ("exit".equals(openType)) {
                exit();
            } else {
                navigate();
            }
            return;
        }

        String type = this.openType;
        // With target self, an open type not listed here, including exit, does nothing.
        switch (type) {
            case "navigate":
                navigateTo();
                break;
            case "navigateBack":
                navigateBack();
                break;
            case "reLaunch":
                reLaunch();
                break;
            case "redirect":
                redirectTo();
                break;
            case "switchTab":
                switchTab();
        }
    }

    @Override
    public String toString() {
        return "[navigator]";
    }

    void setVersion(String version) {
        this.version = version;
    }

    NavigatorCallbacks getCallbacks() {
        return this.callbacks;
    }

    void setHoverStopPropagation(boolean hoverStopPropagation) {
        this.hoverStopPropagation = hoverStopPropagation;
    }

    void setDelta(int delta) {
        this.delta = delta;
    }

    void setAndroidPackage(String androidPackage) {
        this.androidPackage = androidPackage;
    }

    void setHoverClass(String hoverClass) {
        this.hoverClass = hoverClass;
    }

    void setOpenType(String openType) {
        this.openType = openType;
    }

    void setPath(String path) {
        this.path = path;
    }


    void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    void setTarget(String target) {
        this.target = target;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /**
     * Accepts any object; navigate forwards it unchanged as appParam when it is not null.
     */
    void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    void setHoverStayTime(long hoverStayTime) {
        this.hoverStayTime = hoverStayTime;
    }

    void setHoverStartTime(long hoverStartTime) {
        this.hoverStartTime = hoverStartTime;
    }

    /**
     * NavigatorModule sets this the first time it handles a success, fail or complete attribute
     * for the view.
     */
    void setCallbacks(NavigatorCallbacks callbacks) {
        this.callbacks = callbacks;
    }

}
