/*
 * Feeds touch events to an Android GestureDetector and turns a single tap-up into a click on the
 * wrapped view. It logs each action and each gesture callback at debug level. onTouch returns
 * whatever the detector returns.
 */
package com.evdavex.stable.listview;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class TouchGestureDetector {
    private final GestureDetector gestureDetector;
    private final GestureListener gestureListener;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final View.OnClickListener clickListener;
        private final View view;

        @Override
        public boolean onContextClick(MotionEvent e) {
            Log.d("ldx", "onContextClick: ");
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true lets the detector report ACTION_DOWN as handled, and onTouch passes
            // that back to its caller.
            Log.d("ldx", "onDown: ");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("ldx", "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The click fires on tap-up, without waiting for onSingleTapConfirmed to rule out a
            // double tap.
            Log.d("ldx", "onSingleTapUp: ");
            this.clickListener.onClick(view);
            return true;
        }

        private GestureListener(View view, View.OnClickListener listener) {
            this.view = view;
            this.clickListener = listener;
        }
    }

    /**
     * Indexed by masked action, in MotionEvent order: ACTION_DOWN 0, ACTION_UP 1, ACTION_MOVE 2,
     * ACTION_CANCEL 3. ACTION_POINTER_DOWN, which is 5, is logged as 5.
     */
    final static String [] actionNames = new String [] {
            "ACTION_DOWN",
            "ACTION_UP",
            "ACTION_MOVE",
            "ACTION_CANCEL",
    };

    TouchGestureDetector(View view, View.OnClickListener listener) {
        this.gestureListener = new GestureListener(view, listener);
        this.gestureDetector = new GestureDetector(view.getContext(), this.gestureListener);
    }

    final boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // Actions without a name in the table are logged by their number.
        String actionName = action < actionNames.length ? actionNames[action] : String.valueOf(action);
        Log.d("ldx", "onTouch: " + actionName);
        return this.gestureDetector.onTouchEvent(event);
    }
}
