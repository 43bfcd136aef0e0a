package com.evdavex.stable.referer;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.config.Config;
import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.widget4.AsyncLoader;
import com.evdavex.stable.widget4.ScriptBundle;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.log.StageTimer;
import com.evdavex.stable.page.PageEventListener;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.script.ConsoleLogger;
import com.evdavex.stable.script.ScriptLauncher;
import com.evdavex.stable.script.ScriptSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the loaded pages and their module contexts: the current one and those it was opened above
 * (navigate), whose views wait off the root. Loading a new page in place of the current one
 * releases an active old one first.
 */
public class AndroidReferer {

	private Context context;
	private ConsoleLogger.LogListener errorReporter;
	private ScriptSource page;
	private boolean destroyed;
	protected ModuleContext view;
	private Config settings;
	private PageEventListener eventListener;
	private final List<Below> below = new ArrayList<>();

	/** A page under the current one, with the views it had in the root. */
	private static final class Below {
		final ScriptSource page;
		final ModuleContext view;
		final List<View> views = new ArrayList<>();

		Below(ScriptSource page, ModuleContext view) {
			this.page = page;
			this.view = view;
		}
	}

	public AndroidReferer(Context context) {
		this.context = context;
	}

	/**
	 * Sends event 4 before release, the same event destroy() sends, so the page sees one teardown
	 * notice either way.
	 */
	private void releaseView() {
		if(view != null) {
			view.dispatchEvent(4, null);
			view.release();
		}
		page = null;
		view = null;
	}

	public static void init() {
		StyleResolver.clearSmallCache();
	}

	public final void startUri(final String uri) {
		startUri(uri, false);
	}

	/** Opens the page in place of the current one, or above it (the current one stays under it). */
	public final void startUri(final String uri, final boolean above) {
		if(uri == null) {
			throw new NullPointerException("start uri can not be null");
		}
		// Only uris starting with "http" load off the calling thread, and the result is then
		// loaded in onResult; every other uri is built and loaded at once.
		if(uri.startsWith("http")) {
			// remote pages are built off the calling thread
			AsyncLoader.runAsync(new AsyncLoader.Callback<ScriptSource>() {

				@Override
				public ScriptSource compute() {
					return createPage(uri);
				}

				@Override
				public void onResult(ScriptSource result) {
					if(!destroyed) {
						loadPage(result, above);
					}
				}
			});
		}else {
			loadPage(createPage(uri), above);
		}
	}

	public final Context getContext() {
		return context;
	}

	public final ConsoleLogger.LogListener getErrorReporter() {
		return errorReporter;
	}

	/**
	 * Subclasses with a root view must override this; the base class has none.
	 */
	public ViewGroup getRootView() {
		throw new NullPointerException();
	}

	/**
	 * Unlike releaseView this calls destroy() and marks the object destroyed. The log line always
	 * shows false because view was just cleared.
	 */
	public void destroy() {
		for(Below kept : below) {
			kept.view.dispatchEvent(4, null);
			kept.view.destroy();
		}
		below.clear();
		if(view != null) {
			view.dispatchEvent(4, null);
			view.destroy();
		}
		page = null;
		view = null;
		destroyed = true;
		Logger.logInfo("AndroidReferer destroy ... "+(view!= null));
	}

	public final void noop() {

	}

	public final ScriptSource getPage() {
		return page;
	}

	public final Config getSettings() {
		return settings;
	}

	public final PageEventListener getEventListener() {
		return eventListener;
	}
	
	public final boolean isDestroyed() {
		return destroyed;
	}
	
	public final boolean isSupported() {
		return AppContext.isDebug();
	}

	/**
	 * Every page also gets the "widget/modules" uri after the bundle's own scripts.
	 */
	static final ScriptSource createPage(String uri) {
		ScriptBundle bundle = new ScriptBundle(uri);
		ScriptSource pageSource = new ScriptSource(bundle.getUrl());
		pageSource.addEntries(bundle.buildScripts());
		pageSource.addUri(Uri.parse("widget/modules"));
		return pageSource;
	}

	public void setEventListener(PageEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public final void setSettings(Config settings) {
		this.settings = settings;
	}

	/**
	 * Throws NullPointerException while no page is loaded.
	 */
	public View findView(String id) {
		return view.getView(id);
	}

	public final void setErrorReporter(ConsoleLogger.LogListener errorReporter) {
		this.errorReporter = errorReporter;
	}

	private final void loadPage(ScriptSource pageSource, boolean above) {
		if(pageSource == null) {
			throw new NullPointerException("start js can not be null");
		}
		// A source with a single value counts as an entry script that was not found: the error is
		// reported and the current page stays.
		if(pageSource.hasSingleValue()) {
			if(errorReporter != null) {
				String pageUrl = pageSource.getName();
				errorReporter.onLog(ConsoleLogger.LogLevel.ERROR, "start js \"" + pageUrl + "\" do not found", pageUrl, 0, false);
			}
			return;
		}
		StageTimer.getInstance().reset();

		// The page opened above keeps the old one; an inactive old view is overwritten without
		// release.
		if(view != null && above) {
			Below kept = new Below(page, view);
			for(int i = 0; i < getRootView().getChildCount(); i++) {
				kept.views.add(getRootView().getChildAt(i));
			}
			getRootView().removeAllViews();
			below.add(kept);
		} else if(view != null && view.isActive()) {
			releaseView();
		}

		// page is set before the launcher is built, so the launcher can read it through this
		// referer.
		this.page = pageSource;
		ScriptLauncher launcher = new ScriptLauncher(this);
		this.view = launcher.createLauncher(pageSource);
		launcher.start();
		StageTimer.getInstance().release();
	}

	/**
	 * Goes back from the page of from: it closes with the delta - 1 pages under it, and when the
	 * current page closed the page under the closed ones shows (the first page stays). False when
	 * there is one page: the app is left.
	 */
	public final boolean back(ModuleContext from, int delta) {
		if(below.isEmpty()) {
			return false;
		}
		int at = from == view ? below.size() : -1;
		for(int i = 0; i < below.size(); i++) {
			if(below.get(i).view == from) {
				at = i;
			}
		}
		int last = Math.max(at - delta + 1, at == below.size() ? 1 : 0);
		for(int i = at; i >= last; i--) {
			close(i);
		}
		return true;
	}

	/** Closes the pages above the first one and opens the first anew (or uri in its place). */
	public final void relaunch(String uri) {
		while(!below.isEmpty()) {
			close(below.size());
		}
		startUri(uri != null ? uri : page.getName());
	}

	/** Closes the page at index i (the current one is at below.size(): the one under it shows). */
	private void close(int i) {
		if(i < below.size()) {
			Below closed = below.remove(i);
			closed.view.dispatchEvent(4, null);
			closed.view.release();
			return;
		}
		releaseView();
		Below shown = below.remove(i - 1);
		page = shown.page;
		view = shown.view;
		for(View kept : shown.views) {
			getRootView().addView(kept);
		}
	}

	/**
	 * Messages sent before a page loads, or after destroy, are dropped.
	 */
	public void sendToPage(String data) {
		if(this.view == null) {
			return;
		}
		this.view.getLogger().sendMessage(data);
	}
}
