package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.webclient.ConsoleEntry;

/**
 * What the web clients of the pages of one activity hand to the engine: links the pages can't
 * load themselves, console messages, the fullscreen view of a video. The other notices have no
 * handler of the engine's own and get the client's default handling.
 */
public class PageManager {
	private final Context context;
	private final b core;
	private View customView;
	private int savedOrientation;

	PageManager(b core) {
		this.core = core;
		this.context = core.getActivity();
	}

	private PageManager(Context context) {
		this.core = null;
		this.context = context;
	}

	/** The manager of the activity behind the context. */
	public static PageManager of(Context context) {
		b core = b.b(context);
		return core != null ? core.getPageManager() : new PageManager(context);
	}

	public final Context getContext() {
		return context;
	}

	public ConfigInfo getAppConfig() {
		if (core != null && core.getConfig() != null) {
			return core.getConfig();
		}
		WebviewManager manager = WebviewManager.peekInstance();
		return manager != null ? manager.getCurrentConfig() : null;
	}

	/**
	 * Links of other schemes than the pages load (tel:, mailto:, sms:, intents...) go to the app
	 * that handles them.
	 */
	public boolean overrideUrlLoading(PageView page, String url) {
		if (PathUtils.isLocalResourceUrl(url)) {
			// the engine's schemes (widget:, fs:, cache:...) load as the files they name
			page.a(url, (com.evdavex.stable.util.JsonWrapper2) null);
			return true;
		}
		if (url == null || PathUtils.isNetworkUrl(url) || url.startsWith("file:")
				|| url.startsWith("data:") || url.startsWith("javascript:")
				|| url.startsWith("about:") || url.startsWith("contents:")) {
			return false;
		}
		try {
			Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
					: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logWarn("no app for " + url);
		}
		return true;
	}

	public boolean interceptUrl(String url) {
		return false;
	}

	public void onResourceLoad(String url) {
	}

	public boolean interceptSslError(SslErrorHandler handler, SslError error) {
		return false;
	}

	public boolean interceptPageError(PageView page, int errorCode, String description, String url) {
		return false;
	}

	public boolean interceptGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
		return false;
	}

	public boolean interceptJsAlert(String url, String message, JsResult result) {
		return false;
	}

	public boolean interceptFileChooser(ValueCallback<Uri[]> reply, WebChromeClient.FileChooserParams params) {
		return false;
	}

	public boolean interceptShowCustomView(View view, int orientation, WebChromeClient.CustomViewCallback callback) {
		return false;
	}

	public boolean interceptHideCustomView() {
		return false;
	}

	public View getVideoLoadingView() {
		return null;
	}

	/** A console message of a page goes to the log. */
	public void postConsoleMessage(ConsoleEntry entry) {
		if (core != null) {
			core.postConsoleEntry(entry);
		} else {
			Logger.printJsLog(entry.getSourceId(), "console", entry.getLevel(), entry.getMessage(),
					entry.getLine());
		}
	}

	public void onRequestFocus(View view) {
		view.requestFocus();
	}

	/** Shows a page's fullscreen view (a video) over the activity. */
	public boolean showCustomView(View view, int orientation) {
		Activity activity = context instanceof Activity ? (Activity) context : null;
		if (activity == null || customView != null) {
			return false;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(view, new FrameLayout.LayoutParams(-1, -1));
		savedOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(orientation);
		customView = view;
		return true;
	}

	public void hideCustomView() {
		if (customView != null && customView.getParent() instanceof ViewGroup) {
			((ViewGroup) customView.getParent()).removeView(customView);
		}
		if (customView != null && context instanceof Activity) {
			((Activity) context).setRequestedOrientation(savedOrientation);
		}
		customView = null;
	}
}
