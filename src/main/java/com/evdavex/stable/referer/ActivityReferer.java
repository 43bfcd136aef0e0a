/*
 * Ties the page machinery of AndroidReferer to one ViewGroup root, so the current page lives in
 * that root and host events reach it. Resume and pause reach the current module context as events
 * 1 and 2; visibility changes and activity results are forwarded too. Each forward is skipped
 * while no page is loaded. A RootContainer root is told that this object is its page.
 */
package com.evdavex.stable.referer;

import android.content.Intent;
import android.view.ViewGroup;

import com.evdavex.stable.config.Config;
import com.evdavex.stable.container.RootContainer;
import com.evdavex.stable.frame.FrameErrorListener;
import com.evdavex.stable.frame.FrameSettings;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.page.PageEventListener;
import com.evdavex.stable.page.PageHost;
import com.evdavex.stable.script.ConsoleLogger;

public class ActivityReferer extends AndroidReferer implements PageHost {

	private ViewGroup rootView;

	/**
	 * rootView is dereferenced before any check, so a null root fails here without the message
	 * that create gives.
	 */
	public ActivityReferer(ViewGroup rootView) {
		super(rootView.getContext());
		this.rootView = rootView;
		if(rootView instanceof RootContainer) {
			((RootContainer) rootView).setPage(this);
		}
	}

	@Override
	public final void onResume() {
		Logger.logInfo("ActivityReferer onResume ... ");
		// view stays null until a page loads and again after destroy.
		if(view != null) {
			view.dispatchEvent(1, null);
		}
	}
	
	/** An activity result goes to the page's components that asked for results. */
	public final void onActivityResult(int requestCode, Intent data) {
		if(view != null) {
			view.dispatchResult(requestCode, data);
		}
	}

	@Override
	public Object findViewAsObject(String id) {
		// Needs a loaded page, since the lookup goes through the current module context.
		return findView(id);
	}
	
	@Override
	public final void destroy() {
		// super.destroy runs first, so every page gets event 4 and is destroyed while its views
		// are still attached, and only then is the root emptied.
		super.destroy();
		if(rootView != null) {
			rootView.removeAllViews();
		}
	}

	@Override
	public final ViewGroup getRootView() {
		return rootView;
	}

	@Override
	public void onVisibilityChanged(int visibility) {
		Logger.logInfo("ActivityReferer onVisibilityChanged ... ");
		if(view != null) {
			view.dispatchVisibility(visibility);
		}
	}

	@Override
	public final void onPause() {
		Logger.logInfo("ActivityReferer onPause ... ");
		if(view != null) {
			view.dispatchEvent(2, null);
		}
	}

	public static final ActivityReferer create(ViewGroup rootView) {
		if(rootView == null) {
			throw new NullPointerException("root view can not be null");
		}
		return new ActivityReferer(rootView);
	}

	@Override
	public final void setEventListener(PageEventListener eventListener) {
		super.setEventListener(eventListener);
	}

	@Override
	public void setErrorReporter(FrameErrorListener errorReporter) {
		// The listener must also be a ConsoleLogger.LogListener, or the cast throws.
		super.setErrorReporter((ConsoleLogger.LogListener)errorReporter);
	}

	@Override
	public void setSettings(FrameSettings settings) {
		// The settings must be a Config, or the cast throws.
		super.setSettings((Config)settings);
	}
	
	@Override
	public String getPageName() {
		// getPage is null before a page loads and after destroy, so this needs a loaded page.
		return getPage().getName();
	}
	
}
