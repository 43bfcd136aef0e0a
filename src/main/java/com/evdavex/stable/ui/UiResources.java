package com.evdavex.stable.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * The display facts the engine's built-in images are drawn with: the app's screen density once
 * the engine starts, the system's before.
 */
public final class UiResources {
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    private UiResources() {
    }

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dp(int dp) {
        return Math.round(dp * density);
    }
}
