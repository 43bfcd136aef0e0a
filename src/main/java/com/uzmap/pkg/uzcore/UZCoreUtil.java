package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.device.DeviceUtils;
import com.evdavex.stable.network.DeviceIdUtil;
import com.evdavex.stable.util.DateUtil;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.StringUtils;

import java.io.File;

/**
 * Core helpers of the engine: units, colours, files, the device id and app facts.
 */
public final class UZCoreUtil {

    /**
     * The engine version pages see as the SDK version.
     */
    static final String UZ_VERSION = "1.0.0";

    private UZCoreUtil() {
    }

    public static String getUzVersion() {
        return UZ_VERSION;
    }

    private static Resources resources() {
        Context context = AppContext.getAppContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * Density-independent pixels to screen pixels, rounded.
     */
    public static int dipToPix(int dip) {
        float density = resources().getDisplayMetrics().density;
        return (int) (dip * density + (dip >= 0 ? 0.5f : -0.5f));
    }

    /**
     * A CSS pixel value such as "12", "12px" or "12.5px" in screen pixels (times the display's
     * density), "auto" as MATCH_PARENT; anything else is 0.
     */
    public static int parseCssPixel(String value) {
        if (StringUtils.isEmptyText(value)) {
            return 0;
        }
        String text = value.trim().toLowerCase();
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2).trim();
        }
        if ("auto".equals(text)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        try {
            return Math.round(Float.parseFloat(text) * Resources.getSystem().getDisplayMetrics().density);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseColor(String color) {
        return StringUtils.parseColor(color);
    }

    public static boolean isTablet(Context context) {
        return DeviceUtils.isTablet(context);
    }

    public static String formatDate(long millis) {
        return DateUtil.formatDate(millis);
    }

    /**
     * The device id (see network.DeviceIdUtil).
     */
    public static String getUUID() {
        Context context = AppContext.getAppContext();
        return context != null ? DeviceIdUtil.getDeviceId2(context) : "";
    }

    /**
     * The app's label, or "" before the engine has a context.
     */
    public static String getAppName() {
        Context context = AppContext.getAppContext();
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label != null ? label.toString() : "";
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Writes the text to the file at path, creating its folders; false when it can't be written.
     */
    public static boolean writeString(String path, String text, boolean append) {
        try {
            return IoUtils.writeText(path, text, append);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the file or the folder with everything in it.
     */
    public static void delete(File file) {
        if (file != null && file.exists()) {
            IoUtils.deleteRecursively(file);
        }
    }

    /**
     * Deletes the files last changed before keep (a time in ms) and the folders left empty.
     */
    public static void delete(File file, long keep) {
        if (file != null && file.exists()) {
            IoUtils.deleteOlderThan(file, keep);
        }
    }
}
