package com.evdavex.stable.webpage;

import com.evdavex.stable.module.FrameEvent;

/**
 * Takes the event listeners of a page that the window serves itself (keyback, viewappear...).
 */
public interface FrameEventHandler {

	/** True when the window took the listener. */
	boolean addEventListener(FrameEvent event);

	boolean removeEventListener(FrameEvent event);
}
