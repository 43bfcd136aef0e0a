/*
 * Supplies a view outline provider. It uses the background's own outline when that outline is
 * non-empty, and otherwise a rounded rectangle whose radius computeCornerRadius derives from the
 * view size.
 */
package com.evdavex.stable.drawable;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

public class OutlineHelper {
    public static ViewOutlineProvider createRoundOutline(float f) {
        return new RoundOutlineProvider(f);
    }

    /**
     * A radius up to 1 is a fraction of the shorter side, a larger one is taken as is, and the
     * result is capped at half the shorter side. For 200 by 100: 0.5 gives 50, 80 is capped to 50,
     * and a zero side or zero radius gives 0.
     */
    public static float computeCornerRadius(float f, float f2, float f3) {
        if (0.0f == f3) {
            return 0.0f;
        }
        float f4 = f * f2;
        if (f4 == 0.0f) {
            return 0.0f;
        }
        float f5 = f < f2 ? f : f2;
        if (f3 <= 1.0f) {
            f3 *= f5;
        }
        float f6 = f5 / 2.0f;
        return f3 > f6 ? f6 : f3;
    }

    private static class RoundOutlineProvider extends ViewOutlineProvider {
        private final float radius;

        @Override
        public void getOutline(View view, Outline outline) {
            boolean z = false;
            Drawable background = view.getBackground();
            if (background != null) {
                background.getOutline(outline);
                if (!outline.isEmpty()) {
                    z = true;
                }
            }
            if (!z) {
                int width = view.getWidth();
                int height = view.getHeight();
                // A zero width or height leaves the outline unchanged.
                if (!(width == 0 || height == 0)) {
                    outline.setRoundRect(0, 0, width, height, OutlineHelper.computeCornerRadius((float) width, (float) height, this.radius));
                }
            }
        }

        private RoundOutlineProvider(float radius) {
            this.radius = radius;
        }
    }
}
