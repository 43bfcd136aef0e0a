package com.evdavex.stable.event;

import com.evdavex.stable.script.ScriptObject;

/**
 * Decides for a set of event names (the touch events) when their shared tracker is bound and
 * when it can go.
 */
public class EventFilter {
    private final String[] names;

    public EventFilter(String[] names) {
        this.names = names;
    }

    public boolean isTouchEvent(String name) {
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldBind(String name, boolean add) {
        return add && isTouchEvent(name);
    }

    /**
     * Only once the object's script listens to none of the events any more.
     */
    public boolean shouldUnbind(String name, boolean add, ScriptObject state) {
        if (add || !isTouchEvent(name)) {
            return false;
        }
        if (state != null) {
            for (String n : names) {
                if (state.hasEvent(n)) {
                    return false;
                }
            }
        }
        return true;
    }
}
