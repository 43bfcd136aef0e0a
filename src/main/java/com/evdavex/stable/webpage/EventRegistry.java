/*
 * Maps event names to handler lists and decides whether a new registration replaces the existing
 * handlers or joins them. A list becomes sticky when the name is appintent or a sticky handler
 * registers, and it stays sticky until the name is removed. Sticky lists grow; other lists keep
 * only the newest handler. Looking up a name creates an empty list for it, so hasListeners also
 * sees names that were only looked up.
 */
package com.evdavex.stable.webpage;

import java.util.Hashtable;

public class EventRegistry {

	private Hashtable<String, EventHandlerList> listeners;

	public EventRegistry() {
		listeners = new Hashtable<String, EventHandlerList>();
	}

	private EventHandlerList getOrCreateListeners(String type) {
		EventHandlerList handlers = listeners.get(type);

		if (handlers == null) {
			handlers = new EventHandlerList();
			listeners.put(type, handlers);
		}

		return handlers;
	}

	public final EventManager.EventHandler register(String evt, EventManager.EventHandler handler) {
		EventHandlerList handlers = getOrCreateListeners(evt);

		if (!applyStickyFlag(evt, handler, handlers)) {
			if (handlers.size() > 0) {
				handlers.clear();
			}
		}

		handlers.add(handler);
		
		return handler;
	}

	private boolean applyStickyFlag(String evt, EventManager.EventHandler handler,
			EventHandlerList handlers) {
		if ("appintent".equals(evt) || handler.isSticky()) {
			handlers.setSticky(true);
		}
		return handlers.getSticky();
	}

	public final EventHandlerList removeListeners(String eventType) {
		return listeners.remove(eventType);
	}

	public final boolean hasListeners(Object obj) {
		return listeners.containsKey(obj);
	}

	public final EventHandlerList getListeners(String type) {
		return getOrCreateListeners(type);
	}

	public final void clear() {
		listeners.clear();
	}

}
