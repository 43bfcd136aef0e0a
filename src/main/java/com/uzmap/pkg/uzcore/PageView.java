package com.uzmap.pkg.uzcore;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ValueCallback;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.FocusableView;
import com.evdavex.stable.query.JsonParams;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.webpage.PageFrame;
import com.uzmap.pkg.uzcore.gesture.Event;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * A page as the frames, the web clients and the pagers see it: the page operations of
 * {@link a} under the names these callers use.
 */
public interface PageView extends a, FocusableView {

	void resume();

	default String getName() {
		return a();
	}

	default void setName(String name) {
		d(name);
	}

	default String getPageUrl() {
		return k();
	}

	default String getLoadedUrl() {
		return k();
	}

	default void setContainer(PageFrame container) {
		a(container);
	}

	default void loadUrl(String url, JsonWrapper2 options) {
		a(url, options);
	}

	default void openUrl(String url, JsonWrapper2 options) {
		a(url, options);
	}

	default void loadPage(String url, JsonWrapper2 options) {
		a(url, options);
	}

	default void reloadPage() {
		reload();
	}

	default boolean canNavigateBack() {
		return canGoBack();
	}

	/**
	 * Evaluates a script; the tag only names the caller.
	 */
	default void loadScript(String script, String tag, ValueCallback callback) {
		a(script, callback);
	}

	default void evaluate(String script, String tag, ValueCallback callback) {
		a(script, callback);
	}

	default void sendEvent(String name, Object data) {
		a(name, data);
	}

	default boolean dispatchGesture(Event gesture) {
		return a(gesture);
	}

	default void setActive(boolean active) {
		if (active) {
			resume();
		} else {
			pause();
		}
	}

	default void setPaused(boolean paused) {
		setActive(!paused);
	}

	default void addChild(View child, boolean fixed) {
		a(child, fixed);
	}

	default void attachChild(View child, boolean fixed) {
		a(child, fixed);
	}

	/**
	 * A page being closed: its late load notices are dropped.
	 */
	default boolean isSuspended() {
		return q();
	}

	default boolean isDestroyed() {
		return v();
	}

	default UZWidgetInfo getWidgetInfo() {
		ConfigInfo config = h();
		return config != null ? config.getWidgetInfo() : null;
	}

	default void setLoadingUrl(String url) {
		b(url);
	}

	default void notifyPageStarted(String url, Bitmap favicon, boolean remote) {
		a(url, favicon, remote);
	}

	default void notifyPageFinished(String url, boolean remote) {
		b(url, remote);
	}

	default void notifyUrlLoading(String url) {
		f(url);
	}

	default void notifyPageError(String url, int errorCode, CharSequence description) {
		c(url);
	}

	default void setErrorParams(JsonParams params) {
		a(params);
	}

	default void updateProgress(int progress) {
		c(progress);
	}

	default void updateTitle(String title) {
		a(k(), getProgress(), title);
	}
}
