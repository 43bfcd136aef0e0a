/*
 * Connects a view's click to a script callback and records where the press began. bindClick
 * installs a ClickListener as the view's click listener. If a touch listener list is given, it
 * also registers the ClickListener there, so its onTouch stores raw coordinates on ACTION_DOWN.
 * onClick then reports those coordinates in dp, rounded to two places, along with the view's
 * dataset and its index when there is one. Removing clears the click listener and the touch entry.
 */
package com.evdavex.stable.bridge;

import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewUtils;

public class ClickBinder {
    public static void bindClick(View view, String eventName, boolean add, ScriptObject callback, TouchListener listener) {
        if (add) {
            ElementInfo viewState = ViewUtils.getViewState(view);
            ClickListener clickListener = new ClickListener(eventName, callback, viewState);
            view.setOnClickListener(clickListener);
            // A second add replaces the view's click listener, so the touch list drops the old one
            // and records coordinates for the new clicker.
            if (listener != null) {
                listener.removeAll(ClickListener.class);
                listener.add(clickListener);
            }

        } else {
            view.setOnClickListener(null);
            if (listener != null) {
                listener.removeAll(ClickListener.class);
            }

        }
    }

    private static class ClickListener implements View.OnClickListener, ResettableTouchListener {
        /**
         * Holds the raw screen coordinates of the latest press. They stay at 0,0 if no ACTION_DOWN
         * reached this listener, for example when no touch list was passed.
         */
        private float[] lastTouch = new float[2];
        private final ScriptObject handler;
        private final ElementInfo dataset;
        private final String eventName;

        @Override
        public void onClick(View view) {
            if (this.handler != null) {
                EventData data = new EventData();
                data.setDataset(this.dataset);
                Integer index = ViewUtils.getViewIndex(view);
                if (index != null) {
                    data.setProperty("index", index);
                }

                double x = TouchTracker.roundDp(this.lastTouch[0]);
                double y = TouchTracker.roundDp(this.lastTouch[1]);
                data.put("x", x);
                data.put("y", y);
                this.handler.invokeFunction(this.eventName, data);
            }

        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                this.lastTouch[0] = event.getRawX();
                this.lastTouch[1] = event.getRawY();
            }

            // Returning false leaves the event unconsumed, so the view's own touch handling and
            // the click still run.
            return false;
        }

        private ClickListener(String eventName, ScriptObject handler, ElementInfo dataset) {
            this.eventName = eventName;
            this.handler = handler;
            this.dataset = dataset;
        }

        @Override
        public void reset() {

        }
    }
}
