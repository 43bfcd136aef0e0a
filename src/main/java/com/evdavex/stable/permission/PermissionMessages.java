/*
 * Supplies the user-facing texts for permission prompts in Chinese or English, choosing on each
 * call by whether the current locale language starts with zh.
 */
package com.evdavex.stable.permission;

import com.evdavex.stable.context.LocaleStrings;

final class PermissionMessages {
    PermissionMessages() {
    }

    /**
     * Only the Chinese message names the missing permissions, using the group labels from
     * joinLocalizedNames; the English text is fixed and ignores the arguments.
     */
    public static String getPermissionMessage(String... permissions) {
        if (isChinese()) {
            return "未取得您的" + PermissionGroup.joinLocalizedNames(permissions) + "使用权限，此功能无法使用。请前往应用权限设置打开权限。";
        }
        return "This app may not work correctly without the requested permissions. \nOpen the app settings screen to modify app permissions.";
    }

    public static final String getCancelText() {
        return isChinese() ? "取消" : "Cancel";
    }

    public static final String getStatementsText() {
        return isChinese() ? "权限使用说明" : " statements";
    }

    public static final String getRationaleText() {
        return isChinese() ? "为保证您正常地使用此功能，需要获取您设备的相关权限，请允许。" : "This app may not work correctly without the requested permissions.";
    }

    public static final String getSettingsText() {
        return isChinese() ? "去打开" : "Settings";
    }

    public static final String getPermsText() {
        return isChinese() ? "权限" : " perms";
    }

    public static final String getApplyText() {
        return isChinese() ? "权限申请" : "Apply";
    }

    /**
     * Also decides, through PermissionGroup.getLocalizedName, whether group labels or short keys
     * are shown.
     */
    public static boolean isChinese() {
        return LocaleStrings.getLanguage().startsWith("zh");
    }

    public static final String getAllowText() {
        return isChinese() ? "去允许" : "Allows";
    }
}
