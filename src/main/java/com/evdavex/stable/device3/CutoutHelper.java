package com.evdavex.stable.device3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.evdavex.stable.device.ActivityUtil;

/**
 * The safe insets a display cutout leaves (API 28), read from the window of the activity behind
 * the context; nothing when the context has no attached activity window or no cutout.
 */
@TargetApi(28)
final class CutoutHelper {

    static int getCutoutHeight(Context context) {
        Rect rect = getCutoutRect(context);
        return rect != null ? rect.top : 0;
    }

    /**
     * left, top, right and bottom hold the safe inset of each side in px.
     */
    static Rect getCutoutRect(Context context) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        if (cutout == null) {
            return null;
        }
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
    }
}
