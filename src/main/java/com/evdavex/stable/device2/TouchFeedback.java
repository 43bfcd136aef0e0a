/*
 * Relays soft-keyboard height changes reported by KeyboardResizer to its own listeners as
 * KeyboardEvent objects. Adding a listener attaches the single inner FeedbackListener for this
 * context. clearListeners drops every listener and detaches it.
 */
package com.evdavex.stable.device2;

import android.content.Context;
import android.view.View;

import com.evdavex.stable.device.KeyboardResizer;

import java.util.ArrayList;
import java.util.List;

public class TouchFeedback {

    private Context context;
    private List<KeyboardListener> listeners = new ArrayList<KeyboardListener>();

    private FeedbackListener listener;

    public TouchFeedback(Context context) {
        this.context = context;
    }

    private void register() {
        if (listener == null) {
            listener = new FeedbackListener();
        }
        KeyboardResizer.addListener(context, listener);
    }

    private void unregister() {
        KeyboardResizer.removeListener(context, listener);
    }

    private class FeedbackListener implements KeyboardResizer.OnHeightChangeListener {
        /**
         * One event object is reused and overwritten on every change, so listeners must copy its
         * fields if they keep them.
         */
        private KeyboardEvent event = new KeyboardEvent();

        @Override
        public void onHeightChanged(View v, int height) {
            // Heights of 0 or 1 count as closed, and 2 or more counts as visible.
            boolean open = height > 1;
            event.height = height;
            event.visible = open;
            notifyListeners(event);
        }
    }

    public void addListener(KeyboardListener l) {
        if (l == null) return;
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
            // Runs on every add, not just the first, and hands the same listener object to
            // KeyboardResizer each time.
            register();
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
            unregister();
        }
    }

    private void notifyListeners(KeyboardEvent event) {
        synchronized (listeners) {
            for (KeyboardListener l : listeners) {
                l.onKeyboardChanged(event);
            }
        }
    }
}
