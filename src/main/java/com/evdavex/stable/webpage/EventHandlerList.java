/*
 * Handlers registered for one event name, plus a sticky mark that makes later registrations append
 * instead of replacing the list.
 */
package com.evdavex.stable.webpage;

import java.util.ArrayList;

public class EventHandlerList extends ArrayList<EventManager.EventHandler> {

    private static final long serialVersionUID = -2568467951674817189L;

    private boolean sticky;

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean getSticky() {
        return this.sticky;
    }
}
