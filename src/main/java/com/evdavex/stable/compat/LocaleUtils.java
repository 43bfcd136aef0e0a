/*
 * Returns the current locale, read through LocaleApi24 on N and later or from the system
 * configuration before that, and falls back to Locale.getDefault() when that yields null.
 */
package com.evdavex.stable.compat;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public final class LocaleUtils {

    public static final Locale getLocale() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleApi24.getDefaultLocale();
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        if (locale != null) {
            return locale;
        }
        return Locale.getDefault();
    }

}
