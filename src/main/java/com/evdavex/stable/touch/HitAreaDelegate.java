/*
 * A TouchDelegate that forwards one touch stream to a single view, but only while it is switched
 * on and the view is visible. A down event inside the stored rectangle starts a gesture, and later
 * move, up and cancel events follow only while that gesture is active. Accepted events are shifted
 * so the rectangle's top-left corner becomes the origin, then run through the view's matrix before
 * dispatch. Its owner toggles it with setEnabled and moves it with updateBounds.
 */
package com.evdavex.stable.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

public class HitAreaDelegate extends TouchDelegate {

    private boolean enabled;
    private Rect bounds;
    private View view;
    private int index;
    private boolean touchActive;

    public HitAreaDelegate(Rect bounds, View delegateView, int index) {
        super(bounds, delegateView);

        this.bounds = bounds;
        this.view = delegateView;
        this.index = index;
    }

    final void setEnabled(boolean active){
        enabled = active;
    }

    final boolean isEnabled(){
        return enabled;
    }

    final int getIndex(){
        return index;
    }

    final void updateBounds(Rect bounds, int index){
        this.bounds = bounds;
        this.index = index;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A switched-off delegate, or a view that is not visible, gets no delegated events.
        if (!enabled || view.getVisibility() != View.VISIBLE) {
            return false;
        }

        int x = (int)event.getX();
        int y = (int)event.getY();

        boolean touchAccepted = true;

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (this.bounds.contains(x, y) == true) {
                    touchActive = true;

                } else {
                    touchAccepted = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Move and up pass only when the gesture began with a down inside the bounds, so a
                // stream that started elsewhere is ignored.
                touchAccepted = touchActive;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchAccepted = touchActive;
                touchActive = false;
                break;
            default:
                // Other actions, such as secondary-pointer events, whose action value carries
                // pointer bits, are not forwarded.
                touchAccepted = false;
                break;
        }

        boolean dispatchSuccess = false;
        if (touchAccepted) {
            // The shift uses the rectangle's corner: a down at (120, 40) with bounds left 100 and
            // top 30 reaches the view at (20, 10).
            x = bounds.left;
            y = bounds.top;

            event.offsetLocation(-x, -y);

            if (view.getMatrix() != null) {
                event.transform(view.getMatrix());
            }

            dispatchSuccess = view.dispatchTouchEvent(event);
        }

        // The flag is cleared only after dispatch, so the final up or cancel still reaches the
        // view.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchActive = false;
        }

        return dispatchSuccess;
    }
}
