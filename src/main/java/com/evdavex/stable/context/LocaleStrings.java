/*
 * Resolves the app's language and fills a set of public static UI strings with Chinese or English
 * text. getLocale picks a tag in this order: a cached value, then an override set through
 * setLocale, then the value stored in AppPrefs, then a tag built from the device locale.
 * getLanguage lower-cases that tag, and initStrings uses the result to choose a language.
 * setLocale and resetCache clear the caches and rebuild the strings, so the public fields change
 * in place whenever the language changes.
 */
package com.evdavex.stable.context;

import android.os.Build;

import com.evdavex.stable.compat.LocaleUtils;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.util.StringUtils;

import java.util.Locale;

public final class LocaleStrings {
    /**
     * These public fields are read directly by callers and are reassigned as a group by
     * initStrings. A value read earlier keeps the old language after a switch.
     */
    public static String gotNewPatch;
    public static String patchUpdate;
    public static String updateNow;
    public static String installNow;
    public static String rebootNow;
    public static String cancel;
    public static String ok;
    public static String finish;
    public static String alertTitle;
    public static String forceUpdate;
    public static String forceExit;
    public static String forceUpdateMessage;
    public static String newVersionAvailable;
    public static String updateInfo;
    public static String latestVersion;
    public static String updateDescription;
    public static String releaseTime;
    public static String downloadPackage;
    public static String downloadPatch;
    public static String downloadSuccess;
    public static String updateFailed;
    public static String patchAppliedNextLaunch;
    public static String updateRebootRequired;
    /**
     * Holds five stage labels in a fixed order: start, download, install, end, error. Code that
     * indexes into it depends on that order in both languages.
     */
    public static String updateStages[];
    public static String back;
    public static String confirm;
    public static String remind;
    public static String ignore;
    public static String deny;
    public static String goGrant;
    public static String grant;
    public static String exit;
    public static String proceed;
    public static String pleaseWait;
    public static String message;
    public static String ellipsis;
    public static String exitConfirmMessage;
    public static String exitPromptTitle;
    public static String errorTitle;
    public static String missingResources;
    public static String configMissing;
    public static String rootNotAllowed;
    public static String loading;
    public static String requestAccess;
    public static String certificateProblem;
    public static String pullToRefresh;
    public static String releaseToRefresh;
    public static String refreshing;
    public static String lastUpdate;
    public static String chooseApplication;
    public static String downloadAttachment;
    public static String downloadFailed;
    public static String noApplicationFound;
    public static String selectDate;
    public static String selectTime;
    public static String newReminder;
    public static String signatureTampered;
    public static String manifestLoadFailed;
    public static String userName;
    public static String password;
    public static String signIn;
    public static String close;

    /**
     * Holds a tag such as "zh-TW", or null. Only setLocale assigns it, and getLocale gives it
     * priority over the stored preference and the device locale.
     */
    private static String overrideLocaleTag = null;
    /**
     * 当前语言
     */
    private static String cachedLanguage = null;
    /**
     * 当前语言(小写)
     */
    private static String cachedLowerLanguage = null;
    /**
     * 当前Locale字符串
     */
    private static String cachedLocaleTag = null;

    static {
        // Runs during class initialisation. It reaches getLanguage and from there
        // AppPrefs.getInstance(), so the preferences object must already be usable when this class
        // is first touched.
        initStrings();
        // the caches filled while building the strings are cleared again
        cachedLanguage = null;
        overrideLocaleTag = null;
        cachedLowerLanguage = null;
        cachedLocaleTag = null;
    }

    /**
     * Lower-cases the resolved tag, so "zh-CN" becomes "zh-cn". Every language check in this class
     * is a startsWith("zh") test against this value.
     */
    public static String getLanguage() {
        if (cachedLowerLanguage == null) {
            cachedLowerLanguage = getLocale().toLowerCase();
        }
        return cachedLowerLanguage;
    }

    public static String getLocale() {
        /**
         * 读取缓存
         */
        if (cachedLanguage != null) {
            return cachedLanguage;
        }
        /**
         * 若当前Local存在则读取
         */
        if (overrideLocaleTag != null) {
            cachedLanguage = overrideLocaleTag;
            return overrideLocaleTag;
        }
        /**
         *  没有改变过则读取设置
         */
        String localeStr = AppPrefs.getInstance().getAppLocale(null);
        if (localeStr != null) {
            cachedLanguage = localeStr;
            return localeStr;
        }
        // Falls back to the device-derived tag, for example "en-US". It is cached in
        // cachedLanguage and, through getLocaleTag, in cachedLocaleTag.
        cachedLanguage = getLocaleTag();
        return cachedLanguage;
    }


    /**
     * Returns Chinese text whatever language is active.
     */
    public static String getPluginUnboundMessage() {
        return "插件未绑定，请在插件库绑定后重新编译" + "\n";
    }

    public static String buildPluginUnboundMessage(String localId) {
        return "下拉刷新插件" + localId + "未绑定，请在插件库绑定后重新编译" + "\n";
    }

    /**
     * Puts appId on a line of its own. Both branches build the same text, so the output does not
     * depend on the active language.
     */
    public static String buildDebugPathMessage(String appId) {
        String content;
        if (getLanguage().startsWith("zh")) {
            content = "调试路径下未找到ID为：" + "\n" + appId + "\n" + "的项目" + "\n" + "请确认本项目config文件中ID是否与服务器端一致";
        } else {
            content = "调试路径下未找到ID为：" + "\n" + appId + "\n" + "的项目" + "\n" + "请确认本项目config文件中ID是否与服务器端一致";
        }
        return content;
    }

    /**
     * Maps the short codes "zht", "zhs" and "en" to full tags; the match is case-sensitive. Any
     * other value, or an empty one, clears the override. For example, setLocale("zhs") stores
     * "zh-CN", getLanguage then yields "zh-cn", and the Chinese strings are loaded.
     * setLocale("EN") falls to the default case and clears the override.
     */
    public static void setLocale(String localStr) {

        if (StringUtils.isEmpty(localStr)) {
            overrideLocaleTag = null;
        } else {
            switch (localStr) {
                case "zht":
                    overrideLocaleTag = "zh-TW";
                    break;

                case "zhs":
                    overrideLocaleTag = "zh-CN";
                    break;

                case "en":
                    overrideLocaleTag = "en-US";
                    break;

                default:
                    overrideLocaleTag = null;
                    break;
            }
        }

        // Persists the tag, or null when the override was cleared, before the caches are reset.
        // The rebuild that follows therefore reads the new stored value rather than an older one.
        AppPrefs.getInstance().putAppLocale(null, overrideLocaleTag);
        resetCache();
    }

    /**
     * Builds a "language-COUNTRY" tag from LocaleUtils.getLocale(). If the locale has no country,
     * the result ends with a dash, such as "en-".
     */
    public static String getLocaleTag() {
        if (cachedLocaleTag != null) {
            return cachedLocaleTag;
        }
        Locale loc = LocaleUtils.getLocale();
        String lan = loc.getLanguage();
        String country = loc.getCountry();
        String rename = null;
        // Locale.getScript exists only from API 21 (Lollipop). On older devices the script is
        // never consulted and the locale's own country is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rename = loc.getScript();
        }
        // The script overrides the country. Chinese with script "Hant" and country "HK" gives
        // "zh-TW", and script "Hans" gives "zh-CN" whatever the country was.
        if (!StringUtils.isEmpty(rename)) {
            rename = rename.toLowerCase();
            if ("hans".equals(rename)) {
                country = "CN";
            } else if ("hant".equals(rename)) {
                country = "TW";
            }
        }
        cachedLocaleTag = lan + "-" + country;
        return cachedLocaleTag;
    }

    /**
     * Calls getLanguage, which may fill all three caches as a side effect. A new string field must
     * be assigned in both branches; otherwise it keeps the previous language's text, or stays null
     * on the first run.
     */
    private static void initStrings() {
        if (getLanguage().startsWith("zh")) {
            gotNewPatch = "您有新的更新包";
            patchUpdate = "增量更新";
            updateNow = "立即更新";
            installNow = "立即安装";
            rebootNow = "立即重启";
            cancel = "取消";
            ok = "确定";
            finish = "完成";
            alertTitle = "提示";
            newVersionAvailable = "有新版本啦！";
            forceUpdate = "强制更新";
            forceExit = "强制关闭";
            updateInfo = "更新提示";
            latestVersion = "最新版本";
            updateDescription = "更新描述";
            releaseTime = "发布时间";
            downloadPackage = "下载安装包";
            downloadPatch = "下载更新包";
            downloadSuccess = "下载成功";
            updateFailed = "更新失败";
            forceUpdateMessage = "强制更新版本，必须安装新的版本才能继续使用";
            patchAppliedNextLaunch = "更新包下载成功，将在下次启动应用时起作用";
            updateRebootRequired = "更新成功！重启应用生效。";
            // Keep this array the same length and order as the English one.
            updateStages = new String[]{"开始更新", "下载更新", "安装更新", "结束更新", "更新错误"};
            back = "返回";
            confirm = "确定";
            remind = "提醒";
            ignore = "忽略";
            deny = "拒绝";
            goGrant = "去允许";
            grant = "允许";
            proceed = "继续";
            exit = "退出";
            message = "消息";
            pleaseWait = "请稍候";
            ellipsis = "...";
            exitConfirmMessage = "确定要退出程序吗？";
            exitPromptTitle = "退出提示";
            errorTitle = "错误提示";
            missingResources = "缺少必须的资源!";
            configMissing = "应用config文件损坏或不存在!";
            rootNotAllowed = "Root设备不允许使用本应用!";
            loading = "加载中";
            requestAccess = "想使用您设备的";
            certificateProblem = "该网站的安全证书有问题。";
            pullToRefresh = "下拉可以刷新...";
            releaseToRefresh = "松开可以刷新...";
            refreshing = "刷新中";
            lastUpdate = "最后更新";
            chooseApplication = "选择发送邮件程序";
            downloadAttachment = "下载附件";
            downloadFailed = "下载失败";
            noApplicationFound = "未找到可执行的应用";
            selectDate = "请选择日期";
            selectTime = "请选择时间";
            newReminder = "新的提醒";
            signatureTampered = "应用签名被篡改";
            manifestLoadFailed = "无法加载清单文件，请检查是否存在assets/widget/config.xml文件，并确保其完整性。";
            userName = "用户名";
            password = "密码";
            signIn = "登录";
            close = "关闭";
        } else {
            gotNewPatch = "Got a new patch";
            patchUpdate = "Patch update";
            updateNow = "Update";
            installNow = "Install";
            cancel = "Cancel";
            ok = "Ok";
            finish = "Finish";
            alertTitle = "alert";
            newVersionAvailable = "Got a new version！";
            forceUpdate = "Force Update";
            forceExit = "Force Exit";
            rebootNow = "Reboot";
            updateInfo = "Update Info";
            latestVersion = "Latest version";
            updateDescription = "Update description";
            releaseTime = "Release time";
            downloadPackage = "Download package";
            downloadPatch = "Download patch";
            downloadSuccess = "Download success";
            updateFailed = "Download failed";
            forceUpdateMessage = "Under force update, You must install this new version";
            patchAppliedNextLaunch = "Success! It will be work on next time.";
            updateRebootRequired = "Success! You must reboot app for work.";
            updateStages = new String[]{"Ready", "Loading", "Installing", "Ending", "error"};
            back = "Back";
            confirm = "OK";
            remind = "Alert";
            ignore = "Ignore";
            deny = "Denied";
            goGrant = "To Grant";
            grant = "Grant";
            proceed = "Continue";
            exit = "Exit";
            message = "Message";
            pleaseWait = "Please wait";
            ellipsis = "...";
            exitConfirmMessage = "Exit Application?";
            exitPromptTitle = "Exit Prompt";
            errorTitle = "Error";
            missingResources = "Application Broken!";
            configMissing = "Config File Was Missing!";
            rootNotAllowed = "Do Not Allow Jailbreak Device!";
            loading = "Loading";
            // Unlike the Chinese text, this ends with a space, so text appended after it stays
            // separated.
            requestAccess = "Request access to your ";
            certificateProblem = "There are problems with the security certificate for this site.";
            pullToRefresh = "Pull to refresh...";
            releaseToRefresh = "Release to refresh...";
            lastUpdate = "Last update";
            refreshing = "Refreshing";
            chooseApplication = "Choose application";
            downloadAttachment = "Download attachment";
            downloadFailed = "Download failed";
            noApplicationFound = "Not find any application";
            selectDate = "Please select a date";
            selectTime = "Please select a time";
            newReminder = "A new message";
            signatureTampered = "The apk signature was tampered with";
            manifestLoadFailed = "Unable to load manifest file, please check whether the \"assets/widget/config.xml\" file exists and ensure its integrity.";
            userName = "Name";
            password = "Password";
            signIn = "Sign in";
            close = "Close";
        }
    }

    /**
     * Clears the three caches but keeps overrideLocaleTag, so an override chosen through setLocale
     * survives the reset. The device locale and the stored preference are read again, and
     * initStrings then refills the caches and every public string.
     */
    public static void resetCache() {
        cachedLanguage = null;
        cachedLocaleTag = null;
        cachedLowerLanguage = null;
        initStrings();
    }
}
