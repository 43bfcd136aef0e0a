package com.uzmap.pkg.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evdavex.stable.page.PageEventListener;
import com.evdavex.stable.referer.ActivityReferer;
import com.evdavex.stable.webclient.WebViewHost;

/**
 * A view that runs one page of the widget outside the engine's windows (the privacy terms, say):
 * a native page script (.js) through the native page engine, anything else in a web view. Without
 * accepting the client, a web page gets no engine API.
 */
public class SuperWebview extends FrameLayout {
	private boolean acceptClient = true;
	private PageEventListener eventListener;
	private ActivityReferer nativePage;
	private WebViewHost webPage;

	public SuperWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAcceptClient(boolean accept) {
		this.acceptClient = accept;
	}

	/** Takes a native page's requests to its embedder (going back). */
	public void setEventListener(PageEventListener listener) {
		this.eventListener = listener;
	}

	public void start(String url) {
		destroy();
		if (url.endsWith(".js")) {
			nativePage = ActivityReferer.create(this);
			if (eventListener != null) {
				nativePage.setEventListener(eventListener);
			}
			nativePage.startUri(url);
		} else {
			webPage = new WebViewHost(acceptClient ? 1 : 2, getContext(), null);
			if (!acceptClient) {
				webPage.removeJavascriptInterface(com.uzmap.pkg.uzcore.UZWebView.BRIDGE_NAME);
			}
			addView(webPage, new FrameLayout.LayoutParams(-1, -1));
			webPage.loadUrl(url);
		}
	}

	/** The back key: a web page with history goes back. */
	public boolean windowBack() {
		if (webPage != null && webPage.canGoBack()) {
			webPage.goBack();
			return true;
		}
		return false;
	}

	public void destroy() {
		if (nativePage != null) {
			nativePage.destroy();
			nativePage = null;
		}
		if (webPage != null) {
			webPage.destroy();
			webPage = null;
		}
		removeAllViews();
	}
}
