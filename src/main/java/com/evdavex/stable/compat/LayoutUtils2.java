package com.evdavex.stable.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;

/**
 * Platform calls behind a version check: display metrics, layout direction, the back arrow style
 * and the parent side of nested scrolling (a parent that predates it answers false and gets
 * nothing).
 */
public class LayoutUtils2 {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 0 is left to right, 1 right to left; before API 23 always 0.
     */
    public static int getLayoutDirection(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return drawable.getLayoutDirection();
        }
        return 0;
    }

    /**
     * The plain stroked arrow (ArrowDrawable) before Lollipop, the morphing one after.
     */
    public static boolean useArrowDrawable(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static void stopNestedScroll(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.stopNestedScroll();
        }
    }

    public static boolean onStartNestedScroll(ViewParent parent, View child, View target, int axes) {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && parent.onStartNestedScroll(child, target, axes);
        } catch (AbstractMethodError e) {
            return false;
        }
    }

    public static void onNestedScrollAccepted(ViewParent parent, View child, View target, int axes) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parent.onNestedScrollAccepted(child, target, axes);
            }
        } catch (AbstractMethodError e) {
        }
    }

    public static void onStopNestedScroll(ViewParent parent, View target) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parent.onStopNestedScroll(target);
            }
        } catch (AbstractMethodError e) {
        }
    }

    public static void onNestedScroll(ViewParent parent, View target, int dxConsumed, int dyConsumed,
                                      int dxUnconsumed, int dyUnconsumed) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            }
        } catch (AbstractMethodError e) {
        }
    }

    public static void onNestedPreScroll(ViewParent parent, View target, int dx, int dy, int[] consumed) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parent.onNestedPreScroll(target, dx, dy, consumed);
            }
        } catch (AbstractMethodError e) {
        }
    }

    public static boolean onNestedFling(ViewParent parent, View target, float velocityX, float velocityY,
                                        boolean consumed) {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && parent.onNestedFling(target, velocityX, velocityY, consumed);
        } catch (AbstractMethodError e) {
            return false;
        }
    }

    public static boolean onNestedPreFling(ViewParent parent, View target, float velocityX, float velocityY) {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && parent.onNestedPreFling(target, velocityX, velocityY);
        } catch (AbstractMethodError e) {
            return false;
        }
    }
}
