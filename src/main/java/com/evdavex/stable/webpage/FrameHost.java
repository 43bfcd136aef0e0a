package com.evdavex.stable.webpage;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.query.JsonParams;
import com.uzmap.pkg.uzcore.a;

/**
 * The window that owns pages: its own page, its frames and frame groups. Pages ask it for the
 * config and the window's parameters and tell it how their loads go.
 */
public interface FrameHost extends FrameLoadListener, FrameEventHandler {

	ConfigInfo getConfig();

	/** The URL relative page URLs of the window resolve against. */
	String getBaseUrl();

	String getWindowName();

	/** The window's page parameters (api.pageParam). */
	JsonParams getPageParams();

	int getFlags();

	int getMode();

	void setLevel(int level);

	/** Keeps a frame or frame group by name, for closeFrame, setFrameAttr and the like. */
	void registerFrame(String name, View frame);

	View findView(String name);

	/** Sends an event to the listeners of the app's pages (api.sendEvent). */
	void dispatchEvent(String name, Object extra, boolean asSystem);

	void onProgressChanged(a page, int progress);

	void onPageStarted(a page, String url, Bitmap favicon, boolean isReload);

	void onPageFinished(a page, String url, boolean newVisit);

	void onFrameStateChanged(String name, int state, int progress, String url, String extra);

	void addFrameView(View view, ViewGroup.LayoutParams params, String name, boolean topWindow,
			boolean animate);

	void removeFrameView(View view);
}
