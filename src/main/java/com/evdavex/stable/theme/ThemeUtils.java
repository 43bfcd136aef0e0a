package com.evdavex.stable.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Reads values out of the context's theme.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The resource id that attr has in the style the theme gives styleAttr (for example the
     * text colour of the theme's text appearance); 0 when there is none.
     */
    public static int resolveAttributeResource(Context context, int styleAttr, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(styleAttr, value, true)) {
            return 0;
        }
        TypedArray array = context.obtainStyledAttributes(value.resourceId, new int[]{attr});
        try {
            return array.getResourceId(0, 0);
        } finally {
            array.recycle();
        }
    }
}
