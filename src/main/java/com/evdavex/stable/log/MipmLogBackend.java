/*
 * Adapts each BaseLogBackend hook to the external SDK. Log lines, JS and JS-bridge messages, web
 * errors and HTTP records are copied into the SDK's entity objects and printed through LogCat.
 * Performance data, the enable flag, initialisation and the log UI go through MIPM. LogBackends
 * creates this class only after the SDK's class has loaded.
 */
package com.evdavex.stable.log;

import android.app.Activity;
import android.content.Context;

import com.evdavex.sdk.PerformanceContext;
import com.evdavex.stable.device.ActivityUtil;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.yonyou.mipm.sdk.CloseListener;
import com.yonyou.mipm.sdk.LogCat;
import com.yonyou.mipm.sdk.MIPM;
import com.yonyou.mipm.sdk.entitys.HttpInfo;
import com.yonyou.mipm.sdk.entitys.JSBInfo;
import com.yonyou.mipm.sdk.entitys.JSInfo;
import com.yonyou.mipm.sdk.entitys.WebErrInfo;

import java.util.Map;

final class MipmLogBackend extends BaseLogBackend {

    @Override
    void printLog(int level, String tag, String msg, String appId) {
        LogCat.println(level, tag, msg);
    }

    @Override
    void printJsLog(String url, String tag, int level, String message, int lineNumber) {
        JSInfo jsInfo = new JSInfo(level);
        jsInfo.content = message;
        jsInfo.lineNumber = lineNumber;
        jsInfo.url = url;
        // The url is stored both in the url field and as the source id.
        jsInfo.setSourceId(url);
        jsInfo.setTag(tag);
        LogCat.printJSInfo(jsInfo);
    }

    @Override
    void printJsbLog(String url, String tag, int level, String message, int lineNumber) {
        JSBInfo info = new JSBInfo(level);
        info.content = message;
        info.lineNumber = lineNumber;
        info.url = url;
        info.setSourceId(url);
        info.setTag(tag);
        LogCat.printJSBInfo(info);
    }

    @Override
    void printWebError(String url, String errorDescription, int errorCode, String failingUrl) {
        WebErrInfo info = new WebErrInfo(errorDescription);
        info.statusCode = errorCode;
        // The failing URL is stored as the reason, and the page url as the source id.
        info.reason = failingUrl;
        info.setSourceId(url);
        LogCat.printWebInfo(info);
    }

    @Override
    void printHttp(String url, String method, int level, Map<String, Object> htpInfo) {
        HttpInfo info = new HttpInfo(htpInfo);
        info.setLevel(level);
        // The HTTP method is recorded as the tag.
        info.setTag(method);
        info.setSourceId(url);
        LogCat.printHttpInfo(info);
    }

    @Override
    void printPerformance(PerformanceContext info) {
        LogCat.onPerformanceInfo(info);
     }

    @Override
    boolean isPerformanceEnabled() {
        return MIPM.isPerformanceEnable();
    }

    @Override
    void openUi(final Context context, String appId, boolean autoClose) {
        MIPM.openUI(context, appId);
        // Without autoClose the UI is opened and no close listener is registered.
        if (autoClose) {
            MIPM.setCloseListener(new CloseListener() {
                @Override
                public void onClose(Object o) {
                    // On close, the activity behind the context is finished unless it is a
                    // UZAppActivity. The listener then removes itself, so it acts on only one
                    // close.
                    Activity ac = ActivityUtil.getActivity(context);
                    if (ac != null) {
                        if (!(ac instanceof UZAppActivity)) {
                            ac.finish();
                        }
                    }
                    MIPM.setCloseListener(null);
                }
            });
        }
    }

    @Override
    void init(Context context) {
        MIPM.init(context);
    }
}
