/*
 * Relays frame changes to script as an event named eventName, carrying "index" and "name" fields.
 * Events are sent only while enabled is set and a dispatcher exists. enabled defaults to false, so
 * nothing fires until setEnabled(true) is called.
 */
package com.evdavex.stable.widget5;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.frame.FrameListener;

class FrameChangeListener implements FrameListener {
    final ScriptObject dispatcher;
    final String eventName;
    /**
     * Set from the custom flag passed to FrameGroupManager.updateChangeListener.
     */
    boolean enabled;

    FrameChangeListener(ScriptObject dispatcher, String eventName) {
        this.dispatcher = dispatcher;
        this.eventName = eventName;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onFrameChanged(int index, String name) {
        if (enabled && dispatcher != null) {
            EventData eventObject = new EventData();
            eventObject.put("index", index);
            eventObject.put("name", name);
            dispatcher.fireEvent(eventName, eventObject);
        }
    }

}
