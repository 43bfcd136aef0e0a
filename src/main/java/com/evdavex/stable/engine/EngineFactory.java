package com.evdavex.stable.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavex.stable.bridge.ConsoleListener;
import com.evdavex.stable.bridge.ConsoleMessage;
import com.evdavex.stable.bridge.FrameBridge;

import java.util.Locale;

/**
 * Makes the engine of a frame: the system WebView inside the frame, its script calling the frame
 * through the object "frameBridge".
 */
public final class EngineFactory {

	private EngineFactory() {
	}

	public static WebEngine create(ViewGroup frame) {
		return new SystemEngine(frame);
	}

	private static final class SystemEngine implements WebEngine {
		private final ViewGroup frame;
		private WebView view;
		private FrameBridge bridge;
		private ConsoleListener consoleListener;
		private volatile String trustedOrigin;
		private volatile String pageOrigin;

		private static String originOf(String url) {
			if (url == null) {
				return null;
			}
			Uri u = Uri.parse(url);
			return (u.getScheme() + "://" + u.getAuthority()).toLowerCase(Locale.ROOT);
		}

		private boolean fromTrustedPage() {
			String trusted = trustedOrigin;
			return trusted != null && trusted.equals(pageOrigin);
		}

		@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
		SystemEngine(ViewGroup frame) {
			this.frame = frame;
			view = new WebView(frame.getContext());
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setDomStorageEnabled(true);
			view.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView v, String url, Bitmap favicon) {
					pageOrigin = originOf(url);
					super.onPageStarted(v, url, favicon);
				}
			});
			view.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(android.webkit.ConsoleMessage m) {
					if (consoleListener != null) {
						consoleListener.onConsoleMessage(new ConsoleMessage(m.message(), m.sourceId(),
								m.lineNumber(), m.messageLevel().ordinal(), m.message()));
					}
					return true;
				}
			});
			view.addJavascriptInterface(new Calls(), "frameBridge");
			frame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		/** What the page's script calls. */
		final class Calls {
			@JavascriptInterface
			public String call(String name) {
				return bridge != null && fromTrustedPage() ? String.valueOf(bridge.call(name)) : null;
			}

			@JavascriptInterface
			public String callNamed(String module, String method) {
				return bridge != null && fromTrustedPage() ? String.valueOf(bridge.callNamed(module, method)) : null;
			}

			@JavascriptInterface
			public void sendEvent(String name, String extra) {
				if (bridge != null && fromTrustedPage()) {
					bridge.sendEvent(name, extra, false);
				}
			}
		}

		@Override
		public void loadUrl(String url) {
			if (view != null) {
				if (url != null && !url.regionMatches(true, 0, "javascript:", 0, 11)) {
					trustedOrigin = originOf(url);
				}
				view.loadUrl(url);
			}
		}

		@Override
		public void loadData(String baseUrl, String data) {
			if (view != null) {
				trustedOrigin = originOf(baseUrl != null ? baseUrl : "about:blank");
				view.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
			}
		}

		@Override
		public String getUrl() {
			return view != null ? view.getUrl() : null;
		}

		@Override
		public void evaluateScript(String script, ValueCallback<String> callback) {
			if (view != null) {
				view.evaluateJavascript(script, callback);
			}
		}

		@Override
		public Object findView(String name) {
			return frame.findViewWithTag(name);
		}

		@Override
		public void setBridge(FrameBridge bridge) {
			this.bridge = bridge;
		}

		@Override
		public void setConsoleListener(ConsoleListener listener) {
			this.consoleListener = listener;
		}

		@Override
		public void setSettings(EngineSettings settings) {
			if (view != null) {
				view.getSettings().setSupportZoom(settings.getBoolean("zoom", false));
			}
		}

		@Override
		public void setDisplayMode(int visibility) {
			if (view != null) {
				view.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
			}
		}

		@Override
		public void onResume() {
			if (view != null) {
				view.onResume();
			}
		}

		@Override
		public void onFinish() {
			if (view != null) {
				view.onPause();
			}
		}

		@Override
		public void destroy() {
			if (view != null) {
				frame.removeView(view);
				view.destroy();
				view = null;
			}
		}
	}
}
