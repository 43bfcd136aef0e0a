package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavex.sdk.EasyPermission;
import com.evdavex.sdk.ProcessRenderDetail;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.container.RootContainer;
import com.evdavex.stable.animation2.AnimationEndListener;
import com.evdavex.stable.animation2.AnimationFactory;
import com.evdavex.stable.debug.JsErrorDialog;
import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.frame.AnimationPair;
import com.evdavex.stable.frame.UrlUtil;
import com.evdavex.stable.frame.ViewStack;
import com.evdavex.stable.frame.ViewState;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.module.FrameEvent;
import com.evdavex.stable.module.ResultCallback;
import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.network.NetworkInfo;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.referer.ActivityReferer;
import com.evdavex.stable.script.ConsoleLogger;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.webclient.ConsoleEntry;
import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The engine of one activity: its windows (a stack, the top one shown), the app's config, the
 * events that go to every page (sendEvent, online/offline, appidle, appintent) and the results of
 * activities started for pages.
 */
public class b {
	/** The name of the window the start page opens in. */
	public static final String ROOT = "root";
	/** The launch intent's extra naming a widget page to start with instead of config.xml's. */
	public static final String START_PAGE = "startPage";

	private final Activity activity;
	private final FrameLayout rootView;
	private final ViewStack windows = new ViewStack();
	private final List<ActivityResult> resultListeners = new ArrayList<ActivityResult>();
	private final Hashtable<String, Object> pendingEvents = new Hashtable<String, Object>();
	private ConfigInfo config;
	private c top;
	private PageManager pageManager;
	private BroadcastReceiver networkReceiver;
	private final Set<Object> networkPages = new HashSet<Object>();
	private final Set<Object> idlePages = new HashSet<Object>();
	private Runnable idleTask;
	private int idleTimeout;
	private boolean started;
	private ActivityReferer nativePage;

	public b(Activity activity) {
		this.activity = activity;
		this.rootView = new FrameLayout(activity);
		this.pageManager = new PageManager(this);
	}

	/** The engine of the activity behind the context, or null. */
	public static b b(Context context) {
		Activity activity = ActivityUtil.getActivity(context);
		if (activity instanceof UZAppActivity) {
			return ((UZAppActivity) activity).getCore();
		}
		return null;
	}

	public final Activity getActivity() {
		return activity;
	}

	public final View getRootView() {
		return rootView;
	}

	public final ConfigInfo getConfig() {
		return config;
	}

	public final PageManager getPageManager() {
		return pageManager;
	}

	public final boolean isStarted() {
		return started;
	}

	/**
	 * Opens the start page of the config (or the widget page the launch intent names as
	 * "startPage"): a web page in the root window, a script page (.js) as a native page.
	 */
	public void start(ConfigInfo config) {
		this.config = config;
		this.started = true;
		String entry = config.getEntry();
		String page = activity.getIntent() != null ? activity.getIntent().getStringExtra(START_PAGE) : null;
		if (!StringUtils.isEmpty(page)) {
			entry = PathUtils.hasUriScheme(page) ? page : config.widgetPath + page;
		}
		if (entry != null && entry.endsWith(".js")) {
			RootContainer root = new RootContainer(activity);
			rootView.addView(root, new FrameLayout.LayoutParams(-1, -1));
			nativePage = ActivityReferer.create(root);
			// the native page's console and script errors go where a web page's go
			nativePage.setErrorReporter(new ConsoleLogger.LogListener() {
				@Override
				public void onLog(ConsoleLogger.LogLevel level, String message, String fileName, int line,
						boolean fromConsole) {
					ConsoleEntry log = new ConsoleEntry(fileName);
					log.setLevel(level.priority);
					log.setLine(line);
					log.setMessage(message);
					postConsoleEntry(log);
				}
			});
			nativePage.startUri(entry);
			onWindowLoaded(null);
			return;
		}
		WindowFrame options = new WindowFrame((com.evdavex.stable.query.JsonContext) null);
		options.name = ROOT;
		options.url = entry;
		options.pageParam = new com.evdavex.stable.query.JsonParams(
				UrlUtil.intentToJson(activity.getIntent()));
		options.bounces = config.bounces;
		openWindow(options);
		noticeClicked(activity.getIntent());
	}

	// windows

	public final c getTopWindow() {
		return top;
	}

	public final c findWindow(String name) {
		return windows.getViewByName(name);
	}

	/**
	 * Opens a window, or brings an open one of that name to the front (loading the URL again when
	 * asked to). The window below is told "viewdisappear", the new top "viewappear".
	 */
	public c openWindow(WindowFrame options) {
		c window = windows.getViewByName(options.name);
		c below = top;
		if (window != null) {
			if (window == below) {
				if (options.reload) {
					window.load();
				}
				return window;
			}
			windows.removeView(window);
			rootView.removeView(window);
			if (options.reload) {
				window.load();
			}
		} else {
			window = new c(this, options);
			window.load();
		}
		windows.pushView(window);
		rootView.addView(window, new FrameLayout.LayoutParams(-1, -1));
		top = window;
		window.getPageFrame().setLoader(transitionOf(options));
		if (below != null) {
			transition(window.getPageFrame().getLoader(), window, below, false);
			below.sendEvent("viewdisappear", null);
		}
		window.sendEvent("viewappear", null);
		return window;
	}

	/** Closes a window; closing the last one finishes the activity. */
	public void closeWindow(c window) {
		closeWindow(window, true);
	}

	/** Closes a window; without finish the app stays when it was the last (one opens next). */
	public void closeWindow(c window, boolean finish) {
		if (window == null) {
			return;
		}
		c below = windows.getPreviousView(window);
		windows.removeView(window);
		ViewState opened = window.getPageFrame().getLoader();
		boolean shown = window == top && below != null && opened != null;
		transition(shown ? opened.mergeWith(null) : null, below, window, true);
		if (window == top) {
			top = below;
			if (top != null) {
				top.sendEvent("viewappear", null);
			}
		}
		if (top == null && finish) {
			activity.finish();
		}
	}

	/**
	 * The transition a window opens with: its options' "animation" {type, subType, duration} in
	 * animation2.AnimationFactory's codes (the default push without one), null for type "none".
	 */
	private static ViewState transitionOf(WindowFrame options) {
		com.evdavex.stable.query.JsonContext anim = options.optJSONContext("animation");
		if (anim == null) {
			return ViewState.createDefault();
		}
		return "none".equals(anim.optString("type")) ? null
				: ViewState.create(anim.optInt("type", 0), anim.optInt("subType", 0), anim.optLong("duration", 300));
	}

	/**
	 * Plays a transition: the window coming into view and the one leaving it; a closing window
	 * is taken off the screen and destroyed when its part ends (at once without a transition).
	 */
	private void transition(ViewState state, c in, final c out, boolean closing) {
		AnimationPair pair = state != null ? AnimationFactory.create(state) : null;
		if (pair != null && in != null) {
			in.startAnimation(pair.enterAnimation);
		}
		if (!closing) {
			if (pair != null) {
				out.startAnimation(pair.exitAnimation);
			}
			return;
		}
		final Runnable remove = new Runnable() {
			@Override
			public void run() {
				rootView.removeView(out);
				out.c();
			}
		};
		if (pair == null) {
			remove.run();
			return;
		}
		pair.exitAnimation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onEnd() {
				rootView.post(remove);
			}
		});
		out.startAnimation(pair.exitAnimation);
	}

	/** Closes the windows above the named one. */
	public void closeToWindow(String name) {
		c target = windows.getViewByName(name);
		if (target == null) {
			return;
		}
		while (top != null && top != target) {
			closeWindow(top);
		}
	}

	/**
	 * The back key: a page listening for "keyback" gets it, a page with history goes back, and
	 * otherwise the top window closes. False when only the root window is left.
	 */
	public boolean onBackPressed() {
		c window = top;
		if (window == null) {
			return false;
		}
		if (window.onBack()) {
			return true;
		}
		if (windows.getPreviousView(window) != null) {
			closeWindow(window);
			return true;
		}
		return false;
	}

	// events of all pages

	/** Sends an event to the listeners of every page of every window. */
	public void dispatchEvent(String name, Object extra) {
		windows.dispatchEvent(new FrameEvent(name, extra));
	}

	/**
	 * Sends an event that may come before any page listens (appintent, noticeclicked): it waits
	 * until a listener asks for it.
	 */
	public void dispatchLater(String name, Object extra) {
		extra = extra != null ? extra : "";
		if (top == null || !top.sendEvent(name, extra)) {
			pendingEvents.put(name, extra);
		}
	}

	/** A page now listens for the event: it gets the one waiting, if any. */
	public void dispatchPending(String name) {
		Object extra = pendingEvents.remove(name);
		if (extra != null) {
			dispatchEvent(name, extra);
		}
	}

	/** A new intent for the running app: pages get it as "appintent". */
	public void onNewIntent(Intent intent) {
		dispatchLater("appintent", new com.evdavex.stable.query.JsonParams(
				UrlUtil.intentToJson(intent)).getJsonString());
		noticeClicked(intent);
	}

	/**
	 * A notification of the app (device3.NotificationHelper) was tapped: its arguments
	 * ({type, value}) go to the pages as "noticeclicked".
	 */
	private void noticeClicked(Intent intent) {
		String args = intent != null ? intent.getStringExtra("api_arguments") : null;
		if (args != null) {
			dispatchLater("noticeclicked", args);
		}
	}

	/** A page starts or stops listening for "online"/"offline": the watch runs while any page does. */
	public void setNetworkWatching(Object page, boolean on) {
		if (on) {
			networkPages.add(page);
		} else {
			networkPages.remove(page);
		}
		setNetworkWatching(!networkPages.isEmpty());
	}

	/** "online" and "offline" while a page listens for them. */
	private void setNetworkWatching(boolean on) {
		if (on && networkReceiver == null) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					NetworkInfo info = NetworkInfo.detect();
					JsonWrapper json = new JsonWrapper();
					json.put("connectionType", info.getTypeName());
					dispatchEvent(info.isConnected() ? "online" : "offline", json.getJson());
				}
			};
			activity.registerReceiver(networkReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} else if (!on && networkReceiver != null) {
			activity.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	/** A page starts or stops listening for "appidle": the watch stops when no page does. */
	public void setIdleWatching(Object page, boolean on, int timeout) {
		if (on) {
			idlePages.add(page);
		} else if (!idlePages.remove(page) || !idlePages.isEmpty()) {
			return;
		}
		setIdleWatching(on, timeout);
	}

	/** "appidle" after timeout ms without a touch, while a page listens for it. */
	private void setIdleWatching(boolean on, int timeout) {
		if (idleTask != null) {
			MainThread.removeFromMain(idleTask);
		}
		if (!on) {
			idleTask = null;
			return;
		}
		idleTimeout = timeout;
		idleTask = new Runnable() {
			@Override
			public void run() {
				dispatchEvent("appidle", null);
			}
		};
		MainThread.postToMainDelayed(idleTask, idleTimeout);
	}

	/** A touch: the idle time starts again. */
	public void onUserInteraction() {
		if (idleTask != null) {
			MainThread.removeFromMain(idleTask);
			MainThread.postToMainDelayed(idleTask, idleTimeout);
		}
	}

	/**
	 * Writes a console message of a page to the log; a script error of a widget in debug mode
	 * also shows in the error dialog.
	 */
	public void postConsoleEntry(ConsoleEntry entry) {
		Logger.printJsLog(entry.getSourceId(), "console", entry.getLevel(), entry.getMessage(),
				entry.getLine());
		Logger.reportJsError(entry);
		if (entry.getLevel() == android.util.Log.ERROR && config != null && config.debug
				&& !JsErrorDialog.isSuppressed() && !activity.isFinishing()) {
			JsErrorDialog dialog = new JsErrorDialog(activity);
			dialog.showError(activity, entry.getDescription());
			dialog.show();
		}
	}

	public void onRenderProcessChanged(UZWebView view, ProcessRenderDetail detail, boolean responsive) {
		Logger.logWarn("render process " + (responsive ? "responsive: " : "unresponsive: ")
				+ view.getUrl());
	}

	// results of activities started for pages

	public void addActivityResult(ActivityResult listener) {
		if (!resultListeners.contains(listener)) {
			resultListeners.add(listener);
		}
	}

	public void removeActivityResult(ActivityResult listener) {
		resultListeners.remove(listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityResult listener : new ArrayList<ActivityResult>(resultListeners)) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
		if (nativePage != null) {
			nativePage.onActivityResult(requestCode, data);
		}
	}

	// the debug tools

	/**
	 * Opens a page the WiFi debug tool previews (its URL) in place of the app's pages, as the
	 * launch extra "startPage" does.
	 */
	public void e(String url) {
		activity.getIntent().putExtra(START_PAGE, url);
		g("");
	}

	/** Evaluates a script in the top window's page. */
	public final void evaluateScript(String script) {
		if (top != null) {
			top.evaluate(script);
		}
	}

	/** The widget the app runs. */
	public UZWidgetInfo h() {
		return config != null ? config.getWidgetInfo() : null;
	}

	/** A widget in debug mode writes how its start went. */
	public boolean needsStartInfo() {
		UZWidgetInfo info = h();
		return info != null && info.debug;
	}

	/** Starts the app again from its config, after the files of the widget changed. */
	public void g(String startInfo) {
		if (nativePage != null) {
			nativePage.destroy();
			nativePage = null;
		}
		windows.clearAll();
		rootView.removeAllViews();
		top = null;
		if (config != null) {
			start(config);
		}
	}

	public final void restart(String startInfo) {
		g(startInfo);
	}

	/** The widget files may be written (storage permission held). */
	public boolean a() {
		return PermissionManager.hasStoragePermissions(activity);
	}

	/** Asks for the storage permission; the call, if any, is told the outcome. */
	public void a(final ResultCallback callback, boolean force) {
		EasyPermission.requestPermissions(activity, new String[] {
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, new EasyPermission.PermissionCallback() {
			@Override
			public void onReault(boolean granted) {
				if (callback != null) {
					JsonWrapper json = new JsonWrapper();
					json.putBoolean("granted", granted);
					callback.success(json.getJson(), true);
				}
			}
		});
	}

	/** An alert whose only button closes the app. */
	public void c(String title, String message, String button) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	public void onResume() {
		if (nativePage != null) {
			nativePage.onResume();
		}
	}

	public void onPause() {
		if (nativePage != null) {
			nativePage.onPause();
		}
	}

	/** The activity ends: every window is closed. */
	public void destroy() {
		if (nativePage != null) {
			nativePage.destroy();
			nativePage = null;
		}
		networkPages.clear();
		idlePages.clear();
		setNetworkWatching(false);
		setIdleWatching(false, 0);
		windows.clearAll();
		rootView.removeAllViews();
		top = null;
	}

	void onWindowLoaded(c window) {
		if (activity instanceof UZAppActivity) {
			((UZAppActivity) activity).onPageLoaded(window);
		}
	}
}
