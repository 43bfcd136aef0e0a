/*
 * Builds layout params for several container types and converts existing params between them.
 * RelativeLayout alignment rules become FrameLayout gravity, RelativeLayout params become pinned
 * OverlayLayout params, margins become absolute x and y, and margins and sizes are scaled through
 * AppEnv.dpToPx in place. The static gravityMap, filled once at class load, drives the
 * rule-to-gravity conversion, and the factory methods are the building blocks the converters call.
 */
package com.evdavex.stable.compat;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.navigation.LayoutParamsExt;
import com.evdavex.stable.navigation.OverlayLayout;

import java.util.HashMap;

public class LayoutUtils {
    /**
     * Keys are RelativeLayout rule verbs, which are also indexes into the array getRules returns;
     * values are the Gravity flags that toFrameParams ORs together for each rule that is set.
     */
    static final HashMap<Integer, Integer> gravityMap = new HashMap();

    static {
        gravityMap.put(RelativeLayout.ALIGN_PARENT_TOP, Gravity.TOP);
        gravityMap.put(RelativeLayout.ALIGN_PARENT_BOTTOM, Gravity.BOTTOM);
        gravityMap.put(RelativeLayout.ALIGN_PARENT_START, Gravity.START);
        gravityMap.put(RelativeLayout.ALIGN_PARENT_END, Gravity.END);
        gravityMap.put(RelativeLayout.ALIGN_PARENT_LEFT, Gravity.LEFT);
        gravityMap.put(RelativeLayout.ALIGN_PARENT_RIGHT, Gravity.RIGHT);
        gravityMap.put(RelativeLayout.CENTER_IN_PARENT, Gravity.CENTER);
        gravityMap.put(RelativeLayout.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL);
        gravityMap.put(RelativeLayout.CENTER_VERTICAL, Gravity.CENTER_VERTICAL);
    }

    /**
     * Each factory returns new params on every call; newMatchParams and newWrapParams give
     * OverlayLayout params, not FrameLayout ones.
     */
    public static FrameLayout.LayoutParams newFrameParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public static ViewGroup.LayoutParams newViewGroupParams(int width, int height) {
        return new ViewGroup.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams newLinearParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static OverlayLayout.OverlayLayoutParams newRelativeParams(int width, int height) {
        return new OverlayLayout.OverlayLayoutParams(width, height);
    }

    public static FrameLayout.LayoutParams newMatchFrameParams() {
        return newFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static ViewGroup.LayoutParams newMatchViewGroupParams() {
        return newViewGroupParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static OverlayLayout.OverlayLayoutParams newMatchParams() {
        return newRelativeParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static OverlayLayout.OverlayLayoutParams newWrapParams() {
        return newRelativeParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static AbsoluteLayout.LayoutParams newAbsoluteParams(int width, int height, int x, int y) {
        return new AbsoluteLayout.LayoutParams(width, height, x, y);
    }

    public static LayoutParamsExt.ExtendedLayoutParams newExtParams(int width, int height, int gravity, int layout) {
        return new LayoutParamsExt.ExtendedLayoutParams(width, height, gravity, layout);
    }

    /**
     * 转换为 FrameLayout 布局参数
     */
    public static FrameLayout.LayoutParams toFrameParams(ViewGroup.LayoutParams layoutParams) {
        // Width and height are copied as they are, so MATCH_PARENT and WRAP_CONTENT carry over
        // unchanged.
        FrameLayout.LayoutParams frameLayoutParams = newFrameParams(layoutParams.width, layoutParams.height);
        // Margins are copied only when the source carries them; otherwise the new params keep zero
        // margins.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) layoutParams;
            frameLayoutParams.leftMargin = mp.leftMargin;
            frameLayoutParams.topMargin = mp.topMargin;
            frameLayoutParams.rightMargin = mp.rightMargin;
            frameLayoutParams.bottomMargin = mp.bottomMargin;
        }
        int gravity = 0;
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            int[] rules = params.getRules();
            // A non-zero entry means the rule is set, and each set rule found in gravityMap adds
            // its flag: ALIGN_PARENT_BOTTOM plus CENTER_HORIZONTAL give Gravity.BOTTOM |
            // Gravity.CENTER_HORIZONTAL, while rules such as BELOW add nothing.
            for (int ix = 0; ix < rules.length; ++ix) {
                if (rules[ix] != 0) {
                    Integer value = gravityMap.get(ix);
                    if (value != null) {
                        gravity |= value.intValue();
                    }
                }
            }
        }
        // With no mapped rule, or with params that are not RelativeLayout params, the child is
        // placed at the top.
        if (gravity > 0) {
            frameLayoutParams.gravity = gravity;
        } else {
            frameLayoutParams.gravity = Gravity.TOP;
        }
        return frameLayoutParams;
    }

    public static ViewGroup.LayoutParams toRelativeParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            // A new OverlayLayoutParams is built from the RelativeLayout params and marked pinned;
            // any other params object is returned as the same instance, untouched.
            OverlayLayout.OverlayLayoutParams params = new OverlayLayout.OverlayLayoutParams((RelativeLayout.LayoutParams) layoutParams);
            params.setPinned(true);
            return params;
        }
        return layoutParams;
    }

    /**
     * Scales the margins and any positive width and height in place through AppEnv.dpToPx; each
     * call scales again, so a params object should pass through only once.
     */
    public static void scaleMargins(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            int width = marginLayoutParams.width;
            int height = marginLayoutParams.height;
            int top = marginLayoutParams.topMargin;
            int left = marginLayoutParams.leftMargin;
            int bottom = marginLayoutParams.bottomMargin;
            int right = marginLayoutParams.rightMargin;
            int topDp = AppEnv.dpToPx(top);
            int leftDp = AppEnv.dpToPx(left);
            int bottomDp = AppEnv.dpToPx(bottom);
            int rightDp = AppEnv.dpToPx(right);
            // Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and zero are
            // kept as they are.
            int widthDp = width > 0 ? AppEnv.dpToPx(width) : width;
            int heightDp = height > 0 ? AppEnv.dpToPx(height) : height;
            marginLayoutParams.topMargin = topDp;
            marginLayoutParams.leftMargin = leftDp;
            marginLayoutParams.bottomMargin = bottomDp;
            marginLayoutParams.rightMargin = rightDp;
            marginLayoutParams.width = widthDp;
            marginLayoutParams.height = heightDp;
            // FrameLayout params also get their gravity reset to top.
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) marginLayoutParams).gravity = Gravity.TOP;
            }
        }
    }

    public static AbsoluteLayout.LayoutParams toAbsoluteParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // The left and top margins become the absolute x and y; params without margins are
            // placed at 0, 0.
            return newAbsoluteParams(marginLayoutParams.width, marginLayoutParams.height, marginLayoutParams.leftMargin, marginLayoutParams.topMargin);
        } else {
            return newAbsoluteParams(layoutParams.width, layoutParams.height, 0, 0);
        }
    }
}
