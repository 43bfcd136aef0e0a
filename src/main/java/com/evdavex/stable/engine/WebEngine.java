package com.evdavex.stable.engine;

import android.webkit.ValueCallback;

import com.evdavex.stable.bridge.ConsoleListener;
import com.evdavex.stable.bridge.FrameBridge;

/**
 * The engine a frame runs its page in: it loads and scripts the page, and hands the page's calls
 * to the frame's bridge.
 */
public interface WebEngine {

	void loadUrl(String url);

	void loadData(String baseUrl, String data);

	String getUrl();

	void evaluateScript(String script, ValueCallback<String> callback);

	Object findView(String name);

	void setBridge(FrameBridge bridge);

	void setConsoleListener(ConsoleListener listener);

	void setSettings(EngineSettings settings);

	void setDisplayMode(int visibility);

	void onResume();

	void onFinish();

	void destroy();
}
