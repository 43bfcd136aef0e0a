package com.evdavex.stable.bridge;

import android.view.MotionEvent;
import android.view.View;

/**
 * The one touch listener of a component's view: the focus tracker and then every added listener
 * see each touch; the touch is consumed when one of them consumes it.
 */
public class TouchListener extends ListenerList<View.OnTouchListener> implements View.OnTouchListener {
    private FocusTracker focusTracker;

    public void setFocusTracker(FocusTracker focusTracker) {
        this.focusTracker = focusTracker;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;
        if (this.focusTracker != null) {
            consumed = this.focusTracker.onTouch(view, event);
        }
        // A copy, so a listener may add or remove listeners while it runs.
        for (View.OnTouchListener listener : new java.util.ArrayList<>(getListeners())) {
            consumed |= listener.onTouch(view, event);
        }
        return consumed;
    }
}
