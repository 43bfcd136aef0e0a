package com.evdavex.stable.navigation;

import android.widget.FrameLayout;

/**
 * Layout parameters of the navigation views.
 */
public class LayoutParamsExt {

    /**
     * FrameLayout parameters that also keep the layout kind they were made for.
     */
    public static class ExtendedLayoutParams extends FrameLayout.LayoutParams {
        public int layout;

        public ExtendedLayoutParams(int width, int height, int gravity, int layout) {
            super(width, height, gravity);
            this.layout = layout;
        }
    }
}
