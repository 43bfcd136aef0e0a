/*
 * Replaces a ViewPager's internal Scroller through reflection, so page scrolls can use a fixed
 * duration and a chosen easing curve. A caller arms one scroll with setScrollActive(true). If
 * scrolling is also enabled, the next startScroll uses the configured duration. Every startScroll
 * then disarms it, which restores the default easing.
 */
package com.evdavex.stable.looping;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

class PagerScroller extends Scroller {

    private EasingInterpolator modeInterpolator;
    private EasingInterpolator.Easing scrollMode;
    private float durationFactor = 1.0f;
    private int duration = 500;
    private boolean scrollEnabled;
    private boolean scrollActive;

    private PagerScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    final void setScrollEnabled(boolean b) {
        scrollEnabled = b;
    }

    final void setDuration(int ms) {
        duration = ms;
    }

    final void setEasing(EasingInterpolator.Easing mode) {
        scrollMode = mode;
        applyMode(mode);
    }

    private boolean isFixedScroll() {
        return scrollEnabled && scrollActive;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: the pager asks for 300 ms. When armed and enabled, the scroll lasts the
        // configured duration (500 by default); otherwise it lasts 300 * 1.0 = 300.
        super.startScroll(startX, startY, dx, dy, (isFixedScroll()) ? this.duration : (int) (duration * durationFactor));
        setScrollActive(false);
    }

    private PagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
        // The cast holds because attach passes an EasingInterpolator.
        modeInterpolator = (EasingInterpolator) interpolator;
    }

    static PagerScroller attach(final Context ctx, final ViewPager lp) {
        PagerScroller s = new PagerScroller(ctx, new EasingInterpolator(EasingInterpolator.Easing.DEFAULT));
        try {
            // Replace the pager's private scroller instance
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(lp, s);
        } catch (Exception e) {
            // If the field cannot be replaced, the error is printed and the scroller is still
            // returned, but the pager keeps its own scroller.
            e.printStackTrace();
        }
        return s;
    }

    private void applyMode(final EasingInterpolator.Easing mode) {
        modeInterpolator.setEasing(mode);
    }

    final void setScrollActive(boolean b) {
        scrollActive = b;
        // When armed with a chosen mode, that mode is used; when disarming, or before any mode is
        // set, it falls back to DEFAULT.
        final EasingInterpolator.Easing mode = b && (scrollMode != null) ? scrollMode : EasingInterpolator.Easing.DEFAULT;
        applyMode(mode);
    }
}
