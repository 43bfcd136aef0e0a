/*
 * Records the axes of the nested scroll a parent accepted so getNestedScrollAxes can report them,
 * and resets them to zero when that scroll stops.
 */
package com.evdavex.stable.compat;

import android.view.View;
import android.view.ViewGroup;

public class ScrollingParentHelper {
    private final ViewGroup viewGroup;
    private int scrollAxes;

    public ScrollingParentHelper(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public void onNestedScrollAccepted(View child, View target, int axes) {
        this.scrollAxes = axes;
    }

    public int getNestedScrollAxes() {
        return this.scrollAxes;
    }

    public void onStopNestedScroll(View target) {
        this.scrollAxes = 0;
    }
}
