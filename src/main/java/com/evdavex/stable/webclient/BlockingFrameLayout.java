/*
 * Covers whatever sits beneath it with a clickable layer that consumes every touch, and holds a
 * single callback that dismiss runs when the layer is taken down.
 */
package com.evdavex.stable.webclient;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BlockingFrameLayout extends FrameLayout {
    private DismissListener listener;

    public interface DismissListener {
        void onDismiss();
    }

    public BlockingFrameLayout(Context context) {
        super(context);
        setBackgroundColor(-16777216);
        setClickable(true);
    }

    public void setListener(DismissListener dismissListener) {
        this.listener = dismissListener;
    }

    /**
     * The listener is cleared after it has been called, so a second dismiss does nothing unless
     * setListener is called again.
     */
    public void dismiss() {
        DismissListener dismissListener = this.listener;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        this.listener = null;
    }

    // Consumes every touch so nothing underneath receives it.
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }
}
