/*
 * Builds the device and app description returned by getSystemInfo, through the callback, and by
 * getSystemInfoSync, as a ModuleResult. Both use the same object, assembled fresh on each call
 * from Build constants, AppEnv's screen metrics and version, the locale, the engine version, the
 * activity's safe-area insets and the widget's debug flag.
 */
package com.evdavex.stable.module2;

import android.os.Build;

import com.evdavex.stable.device2.WindowUtils;
import com.evdavex.stable.device3.WindowInsetsHelper;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.host.ModuleHost;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONObject;

public class SystemInfoModule extends BaseModule {

    public SystemInfoModule(ModuleHost host) {
        super(host);
    }

    @Override
    public boolean supports(String name) {
        switch (name) {
            case "getAppBaseInfo":
            case "getDeviceInfo":
            case "getWindowInfo":
            case "getSystemSetting":
            case "getSystemInfo":
            case "getSystemInfoSync":
            case "getSystemInfoAsync":
            case "getAppAuthorizeSetting":
            case "openAppAuthorizeSetting":
            case "openSystemBluetoothSetting":
                return true;
            default:
                return false;
        }
    }

    @Override
    public ModuleResult handle(String name, ApiInvocation call, boolean sync) {
        switch (name) {
            case "getSystemInfo":
                // The async form answers through success whatever the sync flag is.
                call.success(buildSystemInfo());
                return null;

            case "getSystemInfoSync":
                return new ModuleResult(buildSystemInfo());
        }
        return null;
    }

    private JSONObject buildSystemInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("pixelRatio", AppEnv.density);
            // Screen size is converted from pixels to dp once, and the same values fill both the
            // screen and window fields.
            int w = AppEnv.pxToDp(AppEnv.peekInstance().screenWidth);
            int h = AppEnv.pxToDp(AppEnv.peekInstance().screenHeight);
            info.put("screenWidth", w);
            info.put("screenHeight", h);
            info.put("windowWidth", w);
            info.put("windowHeight", h);
            info.put("statusBarHeight", AppEnv.pxToDp(WindowUtils.getStatusBarHeight(null)));
            info.put("language", LocaleStrings.getLocale());
            info.put("version", AppEnv.peekInstance().getVersionName());
            // system combines the fixed word android with the OS release string, while platform is
            // just "android".
            info.put("system", "android " + Build.VERSION.RELEASE);
            info.put("platform", "android");
            info.put("SDKVersion", UZCoreUtil.getUzVersion());
            info.put("safeArea", WindowInsetsHelper.getSystemInsets(host.activity()).getJson());
            info.put("enableDebug", host.getWidgetInfo().debug);
            info.put("deviceOrientation", AppEnv.isPortrait() ? "portrait" : "landscape");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
