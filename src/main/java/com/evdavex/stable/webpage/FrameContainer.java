package com.evdavex.stable.webpage;

import android.content.Context;
import android.view.View;

import com.uzmap.pkg.uzcore.PageView;

/**
 * A page frame that pulls down to refresh and pulls up to load more: the frame of a window's page
 * and of its frames. Subclasses hold the page view; the page's events and lifecycle go to it.
 */
public abstract class FrameContainer extends PullRefreshLayout {
	private boolean loaded;
	private String name;

	public FrameContainer(Context context) {
		super(context);
	}

	protected final void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/** The tag the frame was made with: the style of its refresh header (customRefreshHeader). */
	public final void setName(String name) {
		this.name = name;
		setHeaderStyle(name);
	}

	/** Evaluates a script in the page; the tag names the caller. */
	public abstract void runScript(String script, String tag);

	public abstract boolean canGoBack();

	public abstract String getUrl();

	/** Loads the page's URL again. */
	public abstract void reloadUrl();

	protected abstract void reload();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onVisibilityChanged(boolean visible);

	/** Adds a view to the frame (embedded) or to the page, pinned when fixed. */
	public abstract void addChildView(View child, boolean embedded, boolean fixed);

	@Override
	public void dispatchEvent(String event, String data) {
		PageView page = getWebView();
		if (page != null) {
			page.sendEvent(event, data);
		}
	}

	@Override
	public void loadContent(PageView webView, String url) {
		loadUrl(url, null);
	}

	@Override
	public void layoutView(View child, boolean embedded, boolean fixed) {
		addChildView(child, embedded, fixed);
	}

	@Override
	public void onPageShow() {
		onResume();
		onVisibilityChanged(true);
	}

	@Override
	public void onPageHide() {
		onPause();
		onVisibilityChanged(false);
	}

	@Override
	public void onPageDestroy() {
		PageView page = getWebView();
		if (page != null) {
			page.destroy();
		}
	}

	@Override
	public boolean canRefresh() {
		return loaded;
	}

	@Override
	public void setHeaderVisible(boolean visible) {
		setCanPull(visible);
	}

	@Override
	public String getPageName() {
		return name;
	}

	/** Pulled up at the bottom: the page is told it reached its bottom. */
	@Override
	protected void startLoadMore() {
		PageView page = getWebView();
		if (page != null) {
			page.w();
		}
	}

	@Override
	public void resetState() {
		stopRefresh();
	}
}
