package com.evdavex.stable.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a touch to several delegates in turn, the last added first, until one takes it; a view
 * can hold one touch delegate only.
 */
class CompositeTouchDelegate extends TouchDelegate {

    private final List<TouchDelegate> delegates = new ArrayList<>();

    CompositeTouchDelegate(View view) {
        super(new Rect(), view);
    }

    void addDelegate(TouchDelegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = delegates.size() - 1; i >= 0; i--) {
            MotionEvent copy = MotionEvent.obtain(event);
            try {
                if (delegates.get(i).onTouchEvent(copy)) {
                    return true;
                }
            } finally {
                copy.recycle();
            }
        }
        return false;
    }
}
