package com.evdavex.stable.device;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a Context (a view's context may wrap it, a theme wrapper for one).
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Unwraps ContextWrappers down to the Activity; null for the application context or null.
     */
    public static Activity getActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                break;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return null;
    }

    public static Activity findActivity(Context context) {
        return getActivity(context);
    }

    public static Activity getTopActivity(Context context) {
        return getActivity(context);
    }
}
