package com.uzmap.pkg.uzcore;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.History;
import com.evdavex.stable.frame.WindowCallback;
import com.evdavex.stable.log.PerformanceTracker;
import com.evdavex.stable.module.FrameEvent;
import com.evdavex.stable.module.NodeEvent;
import com.evdavex.stable.query.JsonParams;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.webclient.ScrollState;
import com.evdavex.stable.webpage.FrameHost;
import com.evdavex.stable.webpage.PageFrame;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.gesture.Event;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Map;

/**
 * A page of the engine: a window's main page, a frame, or a page of a frame group. The type
 * (0 window, 1 popup, 2 frame, 3 frame group page) is fixed at creation; the host is the window
 * that owns it.
 */
public interface a {

	/** Not the window's own page. */
	boolean A();

	/** The window's own page. */
	boolean B();

	/** The owning window's name. */
	String C();

	/** Height in dp. */
	int D();

	void E();

	PageFrame G();

	/** A page of a frame group. */
	boolean H();

	boolean I();

	View J();

	/** The page's name ("" when none). */
	String a();

	void a(View view, boolean intercept);

	void a(WindowCallback callback, String uri);

	/** Sets up the module loader of the page. */
	void b();

	/** Load progress, 0..100. */
	void c(int progress);

	void destroy();

	void f(String fragment);

	ConfigInfo h();

	void i();

	/** The current URL. */
	String k();

	/** Width in dp. */
	int m();

	ScrollState n();

	boolean s();

	FrameHost t();

	/** The page parameters. */
	JsonParams u();

	/** Destroyed. */
	boolean v();

	/** Tells the page it was scrolled to the bottom. */
	void w();

	boolean x();

	WebViewProvider y();

	String z();

	int d();

	boolean e();

	boolean j();

	int l();

	/** Sets the page's name. */
	void d(String name);

	/** The script of a module the page requires, by name. */
	String e(String name);

	/** The host window's page parameters. */
	JsonParams f();

	void a(PageFrame container);

	boolean i(boolean canGoBack);

	boolean a(Event gesture);

	/** Sets the current URL. */
	void b(String url);

	/** The page failed to load. */
	void c(String url);

	/** The page started loading. */
	void a(String url, Bitmap favIcon, boolean isReload);

	/** The page finished loading. */
	void b(String url, boolean newVisit);

	void b(boolean isBacking);

	/** Adds an event listener of the page (api.addEventListener). */
	void b(FrameEvent event);

	void c();

	boolean c(boolean hasEvent);

	void a(String url, int progress, CharSequence title);

	/** Runs a module method for a call of the page. */
	Object a(String module, String method, UZModuleContext moduleContext);

	/** Removes an event listener of the page. */
	void a(FrameEvent event);

	/** Sends an event to the page's listeners; true when one took it. */
	boolean a(String name, Object data);

	boolean b(int x, int y);

	void a(View view, ViewGroup.LayoutParams layoutParams, String fragment, boolean topWindow,
			boolean isAnimate);

	void a(View view);

	/** Allows editing the page. */
	void a(boolean allowEdit);

	void a(JsonParams params);

	boolean a(int x, int y);

	boolean a(Runnable runnable, long delay);

	void a(NodeEvent event, boolean isShow);

	void a(ScrollState config);

	/** Finds a view by name: "" the page's parent, "#x" a view of the page, else the host's. */
	View a(String uri);

	/** Loads a URL, with the headers in the options. */
	void a(String url, JsonWrapper2 options);

	/** Loads HTML text, against a base URL when one is given. */
	void a(String baseUrl, String html, String contentDisposition);

	int a(int gravity);

	/** Evaluates a script in the page. */
	void a(String script, ValueCallback callback);

	void a(String fragment, boolean jsCallback);

	void b(int offset);

	History o();

	/** Scale (zoom) enabled. */
	void d(boolean enabled);

	void e(boolean enabled);

	void f(boolean enabled);

	void g();

	void g(String cookies);

	void g(boolean setEncoding);

	void h(boolean setEncoding);

	void p();

	boolean q();

	PerformanceTracker r();

	// the WebView operations of a page

	boolean canGoBack();

	boolean canGoBackOrForward(int index);

	boolean canGoForward();

	void clearCache(boolean all);

	void clearHistory();

	int getContentHeight();

	Bitmap getFavicon();

	int getProgress();

	String getTitle();

	String getUrl();

	void goBack();

	void goBackOrForward(int index);

	void goForward();

	void loadData(String data, String mimeType, String encoding);

	void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl);

	void loadUrl(String url, Map<String, String> headers);

	boolean pageDown(boolean bottom);

	boolean pageUp(boolean top);

	void pause();

	void pauseTimers();

	void reload();

	void resumeTimers();

	void stopLoading();

	// the view operations callers use

	int getScrollY();

	void scrollTo(int x, int y);

	int getHeight();

	boolean canScrollVertically(int direction);

	void setHorizontalScrollBarEnabled(boolean enabled);

	void setVerticalScrollBarEnabled(boolean enabled);

	void setOverScrollMode(int mode);
}
