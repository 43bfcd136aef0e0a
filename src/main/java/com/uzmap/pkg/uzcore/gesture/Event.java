package com.uzmap.pkg.uzcore.gesture;

/**
 * Gestures a page may take before the engine handles them, by the event name a page listens for.
 */
public enum Event {
	LONG_PRESS("longpress"), BACK("keyback");

	public final String eventName;

	Event(String eventName) {
		this.eventName = eventName;
	}
}
