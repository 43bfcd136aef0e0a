/*
 * Attaches a script callback to a compound button's checked change, or detaches it. The listener
 * list comes from the engine's registry, keyed by the callback's name. Adding installs at most one
 * CheckedListener per list, and removing drops every CheckedListener in it. When the button
 * changes, the listener builds an EventData whose detail holds the new state under both "checked"
 * and "value", then calls the script function named by the event.
 */
package com.evdavex.stable.bridge;

import android.widget.CompoundButton;

import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewUtils;

public class CheckedEventBinder {
    public static void bindCheckedEvent(ModuleContext engine, CompoundButton view, String eventName, boolean add, ScriptObject callback) {
        ListenerList<CompoundButton.OnCheckedChangeListener> map = (CheckedChangeListener) engine.getListenerRegistry().get(callback.getName(),
                CheckedChangeListener.class);
        if (add) {
            ElementInfo viewState = ViewUtils.getViewState(view);
            CheckedListener listener = new CheckedListener(eventName, callback, viewState);
            // A second add is ignored while a CheckedListener is present, so the first listener's
            // event name and dataset stay in force.
            if (!map.hasListener(CheckedListener.class)) {
                map.add(listener);
            }
        } else {
            map.removeAll(CheckedListener.class);
        }
    }

    private static class CheckedListener implements CompoundButton.OnCheckedChangeListener {
        private final ElementInfo dataset;
        private final ScriptObject handler;
        private final String eventName;

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (this.handler != null) {
                EventData data = new EventData();
                data.put("checked", checked);
                data.put("value", checked);
                if (this.dataset != null) {
                    data.setDataset(this.dataset);
                }

                this.handler.invokeFunction(this.eventName, data);
            }

        }

        private CheckedListener(String eventName, ScriptObject handler, ElementInfo dataset) {
            this.eventName = eventName;
            this.handler = handler;
            this.dataset = dataset;
        }
    }
}
