/*
 * Answers navigator-style property lookups with device, system, app and locale details through one
 * lazily created shared instance. getProperty maps each known name to a private helper that
 * computes the value on every call. Names are matched exactly, and an unknown name yields null.
 */
package com.evdavex.stable.navigator;

import android.os.Build;

import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.device.AppInfo3;
import com.evdavex.stable.images.UserAgentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Navigator {
    private static Navigator instance;

    private Navigator() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    static final Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }


    private final String brand() {
        return android.os.Build.BRAND;
    }

    private final String model() {
        return android.os.Build.MODEL;
    }

    /**
     * A fixed string, like platform, vendor and appCodeName; these four values never depend on the
     * device or the app.
     */
    private final String product() {
        return "APICloud";
    }

    /**
     * "Android " followed by the release string; oscpu returns this same value.
     */
    private final String system() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    private final String appName() {
        return AppInfo3.getInstance().getAppName();
    }

    private final String platform() {
        return "Android";
    }

    private final String vendor() {
        return "Google Inc.";
    }

    private final String appCodeName() {
        return "APICloud";
    }

    private final String appVersion() {
        return AppInfo3.getInstance().getAppVersion();
    }

    private final String language() {
        return LocaleStrings.getLocaleTag();
    }

    private final List<String> languages() {
        // Lists every locale the runtime supports, not the user's chosen ones. Each entry is in
        // Locale.toString form, such as en_US, and a new list is built on each call.
        Locale[] locales = Locale.getAvailableLocales();
        List<String> localeStrings = new ArrayList<>();
        for (Locale locale : locales) {
            localeStrings.add(locale.toString());
        }
        return localeStrings;
    }

    private final String oscpu() {
        return system();
    }

    private final String userAgent() {
        return UserAgentManager.getUserAgent();
    }

    final Object getProperty(String name) {
        switch (name) {
            case "platform":
                return platform();
            case "system":
                return system();
            case "brand":
                return brand();
            case "appName":
                return appName();
            case "product":
                return product();
            case "vendor":
                return vendor();
            case "model":
                return model();
            case "appCodeName":
                return appCodeName();
            case "language":
                return language();
            case "appVersion":
                return appVersion();
            case "languages":
                return languages();
            case "oscpu":
                return oscpu();
            case "userAgent":
                return userAgent();
        }
        return null;
    }
}
