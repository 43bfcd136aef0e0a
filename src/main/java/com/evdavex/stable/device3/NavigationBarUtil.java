package com.evdavex.stable.device3;

import android.annotation.TargetApi;
import android.app.Activity;

/**
 * The line between the navigation bar and the content (API 28).
 */
@TargetApi(28)
final class NavigationBarUtil {

    static void setDividerColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarDividerColor(color);
    }
}
