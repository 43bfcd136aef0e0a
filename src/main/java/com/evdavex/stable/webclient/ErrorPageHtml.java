/*
 * Builds three self-contained HTML pages as strings, each made only from its arguments. The first
 * is a load-error page showing the failed address, the reason, the error code and a close button.
 * The second is a hint page for a project that is missing from the debug path, with wording that
 * depends on storage permission and sync options. The third is a plain page with one centred
 * message.
 */
package com.evdavex.stable.webclient;

import android.text.TextUtils;

import com.evdavex.stable.script.ScriptBundle;
import com.evdavex.stable.resource.ContentUrls;
import com.evdavex.stable.util.StringUtils;

public class ErrorPageHtml {
    public static String buildErrorPage(String url, int errorCode, CharSequence reason) {
        String displayUrl;
        // An empty url is shown as the literal text "null url"; otherwise the page shows the
        // address that ContentUrls.toFileUrl returns.
        if (!StringUtils.isEmpty(url)) {
            displayUrl = ContentUrls.toFileUrl(url);
        } else {
            displayUrl = "null url";
        }
        // Address and reason are HTML-encoded before insertion, and a null reason appears as the
        // text "null". The bundled script is placed inline in the head.
        return "<!DOCTYPE HTML> <html><head><meta name='viewport' content='width=device-width,initial-scale=1.0,user-scalable=no'/><title>网页无法打开</title><style type='text/css'>body{margin-top:30px;padding:30px;background:#fff;}h3{margin-top:5px;}strong{word-wrap:break-word;white-space:normal;}.btn{border:1px #ddd solid;border-radius:5px;font-size:18px;padding:10px;color:red;}</style><script>" + ScriptBundle.getScript() + "</script></head><body><h3>网页无法打开</h3><p>位于 <strong>" + TextUtils.htmlEncode(String.valueOf(displayUrl)) + "</strong>的网页无法加载，因为：</p><p>" + TextUtils.htmlEncode(String.valueOf(reason)) + "</p><p>错误码：" + errorCode + "</p><br><br><br><div style='text-align:center;' tapmode='active' onclick='api.closeWin()'><span class='btn'>关闭窗口</span></div></body></html>";
    }

    public static String buildHintPage(String projectId, boolean showSyncChannels, boolean hasStoragePermission) {
        String hint = "调试路径下未找到ID为" + projectId + "的项目，请进行真机同步后重试";
        // Missing storage permission takes precedence over both project-not-found texts.
        // showSyncChannels only swaps in the wording that names WiFi and USB.
        if (!hasStoragePermission) {
            hint = "无存储权限，请在系统设置中为本APP开启存储权限后重试";
        } else if (showSyncChannels) {
            hint = "调试路径下未找到ID为" + projectId + "的项目，请通过WiFi或者USB进行真机同步后重试";
        }
        return "<!DOCTYPE HTML><html style='margin:0px;padding:0px;'><head><meta charset='UTF-8' /><meta name='viewport' content='initial-scale=1.0, user-scalable=0, width=device-width' /></head><body style='margin:0px;padding:0px;text-align:center;background:#fff;'><div style='margin-top:200px;padding:10px;font-size:20px;'>" + hint + "</div></body></html>";
    }

    public static String buildBlankPage(String message) {
        // The message is inserted without encoding, unlike the address and reason in
        // buildErrorPage.
        return "<!DOCTYPE HTML><html style='margin:0px;padding:0px;'><head><meta charset='UTF-8' /><meta name='viewport' content='initial-scale=1.0, user-scalable=0, width=device-width' /></head><body style='margin:0px;padding:0px;text-align:center;'><div style='margin-top:200px;padding:10px;font-size:20px;'>" + message + "</div></body></html>";
    }
}
