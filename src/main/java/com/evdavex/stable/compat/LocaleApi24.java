package com.evdavex.stable.compat;

import android.annotation.TargetApi;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The system's first preferred locale, from the locale list of API 24.
 */
@TargetApi(24)
final class LocaleApi24 {

    static Locale getDefaultLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
