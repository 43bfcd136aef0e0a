package com.evdavex.stable.webframe;

import com.evdavex.stable.frame.WindowCallback;
import com.evdavex.stable.webclient.ConsoleEntry;

/**
 * The window a frame run by a web engine hands its page's calls and console messages to: calls
 * by id or by name, with or without JSON parameters.
 */
public interface FrameHandler extends WindowCallback {

	Object call(int id);

	Object call(int id, String params);

	Object call(String name);

	Object call(String module, String method);

	Object call(String module, String method, String params);

	void onConsoleMessage(ConsoleEntry entry);
}
