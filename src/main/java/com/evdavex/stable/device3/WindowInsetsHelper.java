/*
 * Reports screen insets and the status bar height, caching each answer in static fields for the
 * life of the process. getStatusBarHeight and getSystemInsets use the display cutout on Android P
 * and later, and fall back to the status bar height. getViewInsets returns the system insets only
 * for a frame at the top of its window, and a shared all-zero set for any other frame.
 */
package com.evdavex.stable.device3;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.evdavex.stable.device2.WindowUtils;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.util.JsonWrapper;

public class WindowInsetsHelper {
    static JsonWrapper systemInsets = null;

    /**
     * Cached only when positive, so a height of 0 is computed again on the next call.
     */
    static int statusBarHeight = 0;
    static JsonWrapper zeroInsets = null;
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            height = CutoutHelper.getCutoutHeight(context);
        }
        if (height == 0) {
            height = WindowUtils.getStatusBarHeight(context);
        }
        statusBarHeight = height;
        return statusBarHeight;
    }

    public static Rect getCutoutRect(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        return CutoutHelper.getCutoutRect(context);
    }

    /**
     * Computed once. Before P, or when no cutout rect comes back, top is the status bar height and
     * left, right and bottom are 0. All values are converted from px to dp. Later calls return
     * this same JsonWrapper instance.
     */
    public static JsonWrapper getSystemInsets(Context context) {
        if (systemInsets != null) {
            return systemInsets;
        } else {
            systemInsets = new JsonWrapper();
            Rect cutoutRect = getCutoutRect(context);
            if (cutoutRect == null) {
                cutoutRect = new Rect();
                cutoutRect.top = WindowUtils.getStatusBarHeight(context);
            }
            JsonWrapper retJson = systemInsets;
            retJson.put("top", AppEnv.pxToDp(cutoutRect.top));
            retJson.put("left", AppEnv.pxToDp(cutoutRect.left));
            retJson.put("right", AppEnv.pxToDp(cutoutRect.right));
            retJson.put("bottom",AppEnv.pxToDp(cutoutRect.bottom));
        }
        return systemInsets;
    }

    public static JsonWrapper getViewInsets(Context context, com.uzmap.pkg.uzcore.a framewin) {
        boolean isOnTop = false;
        int[] iArr = new int[2];
        View targetView = (View)framewin;
        targetView.getLocationInWindow(iArr);
        // Views within 5 px of the window top get the system insets.
        if (iArr[1] <= 5) {
            isOnTop = true;
        }
        if (isOnTop) {
            return getSystemInsets(context);
        }
        // Built once and shared by every call for a view that is not at the top.
        if (zeroInsets == null) {
            zeroInsets = new JsonWrapper();
            JsonWrapper jsonWrapper = zeroInsets;
            jsonWrapper.put("top", 0);
            jsonWrapper.put("left", 0);
            jsonWrapper.put("right", 0);
            jsonWrapper.put("bottom", 0);
        }
        return zeroInsets;
    }
}
