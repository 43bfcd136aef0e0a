package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.LayoutSpec;
import com.evdavex.stable.frame.PageGroupView;
import com.evdavex.stable.frame.ViewFactory;
import com.evdavex.stable.host.ModuleHost;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.module.FrameEvent;
import com.evdavex.stable.module.FrameGroup;
import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.module2.ModuleDispatcher;
import com.evdavex.stable.navigation.ItemClickListener;
import com.evdavex.stable.navigation.NavigationBar;
import com.evdavex.stable.navigation.NavigationBarConfig;
import com.evdavex.stable.navigation.OverlayLayout;
import com.evdavex.stable.navigation.TabBarOptions;
import com.evdavex.stable.navigation.TabBarView;
import com.evdavex.stable.navigation.WebPageWidget;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.query.JsonParams;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;
import com.evdavex.stable.webpage.FrameHost;
import com.evdavex.stable.webpage.PageFrame;
import com.uzmap.pkg.uzcore.gesture.Event;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A window: its own page filling it, and the frames and frame groups its pages open on top of it,
 * by name, with the loading indicator and toasts of its pages. It serves the pages' "keyback"
 * listeners itself.
 */
public class c extends OverlayLayout implements FrameHost, ModuleHost {
	private final b core;
	private final String name;
	private final WindowFrame options;
	private final UZWebView page;
	private final PageFrame pageFrame;
	private final Hashtable<String, View> frames = new Hashtable<String, View>();
	private final Hashtable<String, FrameEvent> keyListeners = new Hashtable<String, FrameEvent>();
	private int level;
	private boolean closing;
	private ModuleDispatcher moduleDispatcher;
	private NavigationBar navigationBar;
	private TabBarView tabBar;

	public c(b core, WindowFrame options) {
		super(core.getActivity());
		this.core = core;
		this.options = options;
		this.name = options.name;
		setName(name);
		ConfigInfo config = getConfig();
		page = ViewFactory.createView(getContext(), this, 0, name, false);
		page.a(options.pageParam);
		page.setOverScrollMode(options.overScrollMode);
		page.a(options.allowEdit);
		pageFrame = ViewFactory.createHandler(getContext(), page,
				options.getCustomRefreshHeader(config != null ? config.customRefreshHeader : null));
		pageFrame.setCanPull(options.bounces);
		if (options.hasProgress()) {
			pageFrame.applyHeader(options.progress);
		}
		addView(pageFrame, LayoutUtils.newMatchParams());
		page.b();
		addBars();
	}

	/**
	 * The native navigation bar (title, back and other buttons) above the page, and the tab bar
	 * below it, when the window's options have them. Their clicks go to the page as events
	 * ("navitembtn" {type, index}, "tabitembtn" {index}); the selected tab's page opens.
	 */
	private void addBars() {
		if (options.empty()
				|| options.optJSONContext("navigationBar") == null && options.optJSONContext("tabBar") == null) {
			return;
		}
		WebPageWidget widget = new WebPageWidget(options.toString(), page);
		if (getConfig() != null) {
			widget.setWidgetInfo(getConfig().getWidgetInfo());
		}
		widget.setBaseUrl(options.url);
		RelativeLayout.LayoutParams pageParams = (RelativeLayout.LayoutParams) pageFrame.getLayoutParams();
		NavigationBarConfig navConfig = widget.getNavigationBar();
		if (navConfig != null) {
			navigationBar = new NavigationBar(getContext());
			navigationBar.setId(View.generateViewId());
			navigationBar.bindConfig(navConfig);
			navigationBar.setItemClickListener(new ItemClickListener() {
				@Override
				public void onItemClick(int id, Object tag) {
					if (id == NavigationBar.baseId) {
						core.closeWindow(c.this);
						return;
					}
					JsonWrapper json = new JsonWrapper();
					json.put("type", tag != null ? tag.toString() : "title");
					json.putInt("index", id);
					sendEvent("navitembtn", json.getJson());
				}
			});
			RelativeLayout.LayoutParams params = LayoutUtils.newRelativeParams(-1, navigationBar.getTotalHeight());
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(navigationBar, params);
			pageParams.addRule(RelativeLayout.BELOW, navigationBar.getId());
			navigationBar.setHidden(widget.isNavigationBarHidden(), false);
		}
		TabBarOptions tabConfig = widget.getTabBar();
		if (tabConfig != null) {
			tabBar = new TabBarView(getContext());
			tabBar.setId(View.generateViewId());
			tabBar.setup(tabConfig);
			tabBar.setTabSelectListener(new TabBarView.TabSelectListener() {
				@Override
				public boolean onTabInterceptClick(int index) {
					return false;
				}

				@Override
				public void onTabSelected(int index) {
					openTab(tabConfig, index);
					JsonWrapper json = new JsonWrapper();
					json.putInt("index", index);
					sendEvent("tabitembtn", json.getJson());
				}
			});
			RelativeLayout.LayoutParams params = LayoutUtils.newRelativeParams(-1, tabBar.getTotalHeight());
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(tabBar, params);
			pageParams.addRule(RelativeLayout.ABOVE, tabBar.getId());
			tabBar.setHidden(widget.isTabBarHidden(), false);
			openTab(tabConfig, tabConfig.selectedIndex);
		}
		pageFrame.setLayoutParams(pageParams);
	}

	/** Opens the page of a tab (its item of the tab bar's frames) as a frame between the bars. */
	private void openTab(TabBarOptions tabs, int index) {
		if (tabs.items == null || index < 0 || index >= tabs.items.size()) {
			return;
		}
		WindowFrame item = tabs.items.get(index);
		if (StringUtils.isEmpty(item.name)) {
			item.name = item.url;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) openFrame(item).getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, tabBar.getId());
		if (navigationBar != null) {
			params.addRule(RelativeLayout.BELOW, navigationBar.getId());
		}
	}

	/** Runs the page calls of the API modules by name (apiMethodName). */
	public final ModuleDispatcher getModuleDispatcher() {
		if (moduleDispatcher == null) {
			moduleDispatcher = new ModuleDispatcher(this, this);
		}
		return moduleDispatcher;
	}

	// ModuleHost

	@Override
	public UZWidgetInfo getWidgetInfo() {
		return getConfig() != null ? getConfig().getWidgetInfo() : null;
	}

	@Override
	public Context context() {
		return getContext();
	}

	@Override
	public Activity activity() {
		return core.getActivity();
	}

	/**
	 * The window stack by message code: 112 opens a window, 12 closes this one, 126 opens one as
	 * the only window, 114 selects a tab by URL; the arguments are {"arg": {options}}.
	 */
	@Override
	public void sendMessage(int what, String args) {
		JSONObject arg = null;
		try {
			arg = new JSONObject(args).optJSONObject("arg");
		} catch (Exception e) {
			// no options
		}
		String json = arg != null ? arg.toString() : "{}";
		switch (what) {
		case 112:
		case 126: {
			WindowFrame next = new WindowFrame(json, page);
			if (StringUtils.isEmpty(next.name)) {
				next.name = next.url;
			}
			next.setBaseUrl(getBaseUrl());
			while (what == 126 && core.getTopWindow() != null) {
				core.closeWindow(core.getTopWindow(), false);
			}
			core.openWindow(next);
			break;
		}
		case 12:
			core.closeWindow(this);
			break;
		case 114:
			if (tabBar != null && arg != null) {
				tabBar.selectByUrl(arg.optString("url"));
			}
			break;
		}
	}

	@Override
	public void runOnUiThreadDelay(Runnable action, long delayMillis) {
		MainThread.postToMainDelayed(action, delayMillis);
	}

	public final NavigationBar getNavigationBar() {
		return navigationBar;
	}

	public final TabBarView getTabBar() {
		return tabBar;
	}

	/** Loads the window's page: its data, or its URL. */
	public void load() {
		if (!StringUtils.isEmpty(options.data)) {
			page.a(options.url, options.data, (String) null);
		} else {
			page.a(options.url, options.headers);
		}
	}

	/** The window's name. */
	public String g() {
		return name;
	}

	/** Sends an event to every page of the window. */
	public void a(FrameEvent event) {
		sendEvent(event.name, event.extra);
	}

	/** Closes the window: its pages are destroyed. */
	public void c() {
		closing = true;
		for (View frame : new ArrayList<View>(frames.values())) {
			destroyFrame(frame);
		}
		frames.clear();
		keyListeners.clear();
		page.destroy();
		removeAllViews();
	}

	public final UZWebView getPage() {
		return page;
	}

	public final PageFrame getPageFrame() {
		return pageFrame;
	}

	public final b getCore() {
		return core;
	}

	/** Sends an event to every page of the window; true when a page listened for it. */
	public boolean sendEvent(String event, Object extra) {
		boolean taken = page.a(event, extra);
		for (View frame : frames.values()) {
			if (frame instanceof PageFrame) {
				taken |= ((PageFrame) frame).getWebView().a(event, extra);
			} else if (frame instanceof PageGroupView) {
				((PageGroupView) frame).dispatchToPages(event, extra);
			}
		}
		return taken;
	}

	/** Evaluates a script in the window's page. */
	public void evaluate(String script) {
		page.a(script, (android.webkit.ValueCallback) null);
	}

	/** Evaluates a script in the window's page, or in one of its frames. */
	public void execScript(String frameName, String script) {
		if (StringUtils.isEmpty(frameName)) {
			evaluate(script);
			return;
		}
		View frame = frames.get(frameName);
		if (frame instanceof PageFrame) {
			((PageFrame) frame).getWebView().a(script, (android.webkit.ValueCallback) null);
		}
	}

	/** The back key: see {@link b#onBackPressed()}. */
	boolean onBack() {
		FrameEvent listener = keyListeners.get(Event.BACK.eventName);
		if (listener != null) {
			listener.onEvent(null);
			return true;
		}
		if (page.dispatchGesture(Event.BACK)) {
			page.sendEvent(Event.BACK.eventName, null);
			return true;
		}
		if (page.canGoBack()) {
			page.goBack();
			return true;
		}
		return false;
	}

	// frames

	/**
	 * Opens a frame over the window's page at its rectangle, or shows the open one of that name
	 * again with the new URL.
	 */
	public PageFrame openFrame(WindowFrame args) {
		View old = frames.get(args.name);
		if (old instanceof PageFrame) {
			PageFrame frame = (PageFrame) old;
			frame.setLayoutParams(layoutOf(args.layout));
			frame.setVisibility(args.hidden ? View.INVISIBLE : View.VISIBLE);
			if (args.reload || !StringUtils.isEmpty(args.url) && !args.url.equals(frame.getWebView().k())) {
				frame.loadUrl(args.url, args.headers);
			}
			frame.bringToFront();
			return frame;
		}
		ConfigInfo config = getConfig();
		UZWebView framePage = ViewFactory.createView(getContext(), this, 2, args.name, false);
		framePage.a(args.pageParam);
		framePage.setOverScrollMode(args.overScrollMode);
		framePage.a(args.allowEdit);
		PageFrame frame = ViewFactory.createHandler(getContext(), framePage,
				args.getCustomRefreshHeader(config != null ? config.customRefreshHeader : null));
		frame.setCanPull(args.bounces);
		if (args.hasBackground()) {
			frame.setBackground(args.getBackground(config));
		}
		if (args.hidden) {
			frame.setVisibility(View.INVISIBLE);
		}
		addView(frame, layoutOf(args.layout));
		framePage.b();
		registerFrame(args.name, frame);
		if (!StringUtils.isEmpty(args.data)) {
			framePage.a(args.url, args.data, (String) null);
		} else {
			framePage.a(args.url, args.headers);
		}
		return frame;
	}

	/** Changes the rectangle, visibility or bouncing of an open frame. */
	public boolean setFrameAttr(WindowFrame args) {
		View frame = frames.get(args.name);
		if (!(frame instanceof PageFrame)) {
			return false;
		}
		if (args.hasFixedRect()) {
			frame.setLayoutParams(layoutOf(args.layout));
		}
		if (!args.isNull("hidden")) {
			frame.setVisibility(args.hidden ? View.INVISIBLE : View.VISIBLE);
		}
		if (!args.isNull("bounces")) {
			((PageFrame) frame).setCanPull(args.bounces);
		}
		return true;
	}

	public void closeFrame(String frameName) {
		View frame = frames.remove(frameName);
		if (frame != null) {
			destroyFrame(frame);
		}
	}

	private void destroyFrame(View frame) {
		removeView(frame);
		if (frame instanceof PageFrame) {
			((PageFrame) frame).getWebView().destroy();
		} else if (frame instanceof PageGroupView) {
			((PageGroupView) frame).clearPages();
		}
	}

	/** Opens a frame group: a pager of frames, at its rectangle. */
	public PageGroupView openFrameGroup(FrameGroup args) {
		View old = frames.get(args.name);
		if (old instanceof PageGroupView) {
			old.setVisibility(View.VISIBLE);
			old.bringToFront();
			return (PageGroupView) old;
		}
		PageGroupView group = new PageGroupView(getContext(), this);
		group.setPageName(args.name);
		group.setSwipeEnabled(args.scrollEnabled);
		if (args.hasBackground()) {
			group.setBackground(args.getBackground(getConfig()));
		}
		addView(group, layoutOf(args.layout));
		registerFrame(args.name, group);
		group.setFrameGroup(args);
		return group;
	}

	public void closeFrameGroup(String groupName) {
		closeFrame(groupName);
	}

	/** Shows a frame of a group, loading its URL again when asked to. */
	public boolean setFrameGroupIndex(String groupName, int index, boolean scroll, boolean reload) {
		View group = frames.get(groupName);
		if (!(group instanceof PageGroupView)) {
			return false;
		}
		PageGroupView pager = (PageGroupView) group;
		String url = null;
		if (reload && index >= 0 && index < pager.getPageCount()) {
			url = pager.getPageConfig(index).url;
		}
		if (url != null) {
			pager.getPage(index).loadUrl(url, null);
		}
		pager.selectPage(index, null, scroll, false);
		return true;
	}

	/** The rectangle of a frame in the window. */
	private ViewGroup.LayoutParams layoutOf(LayoutSpec spec) {
		int w = getWidth() > 0 ? getWidth() : AppEnv.peekInstance().screenWidth;
		int h = getHeight() > 0 ? getHeight() : AppEnv.peekInstance().screenHeight;
		return spec.toRelativeParams(w, h);
	}

	@Override
	protected void onDeferredEnd() {
		// the animation of a closing window ended: it leaves the screen
		if (closing && getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	// FrameHost

	@Override
	public ConfigInfo getConfig() {
		return core.getConfig();
	}

	@Override
	public String getBaseUrl() {
		String url = page != null ? page.k() : null;
		return !StringUtils.isEmpty(url) ? url : options.url;
	}

	@Override
	public String getWindowName() {
		return name;
	}

	@Override
	public JsonParams getPageParams() {
		return options.pageParam;
	}

	@Override
	public int getFlags() {
		return options.bounces ? 1 : 0;
	}

	@Override
	public int getMode() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public void registerFrame(String frameName, View frame) {
		if (!StringUtils.isEmpty(frameName)) {
			frames.put(frameName, frame);
		}
	}

	@Override
	public View findView(String frameName) {
		if (StringUtils.isEmpty(frameName)) {
			return this;
		}
		return frames.get(frameName);
	}

	@Override
	public void dispatchEvent(String event, Object extra, boolean asSystem) {
		core.dispatchEvent(event, extra);
	}

	@Override
	public void onProgressChanged(a view, int progress) {
		PageFrame frame = view.G();
		if (frame != null) {
			frame.setProgress(progress);
		}
	}

	@Override
	public void onPageStarted(a view, String url, Bitmap favicon, boolean isReload) {
	}

	@Override
	public void onPageFinished(a view, String url, boolean newVisit) {
		if (view == page) {
			core.onWindowLoaded(this);
		}
	}

	@Override
	public void onLoadError(a view, String url) {
		Logger.logWarn("window " + name + " failed to load " + url);
	}

	@Override
	public void onFrameStateChanged(String frameName, int state, int progress, String url,
			String extra) {
	}

	@Override
	public void addFrameView(View view, ViewGroup.LayoutParams params, String viewName,
			boolean topWindow, boolean animate) {
		if (view.getParent() == null) {
			addView(view, params);
		}
	}

	@Override
	public void removeFrameView(View view) {
		removeView(view);
	}

	@Override
	public boolean addEventListener(FrameEvent event) {
		if (Event.BACK.eventName.equals(event.name)) {
			keyListeners.put(event.name, event);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeEventListener(FrameEvent event) {
		return keyListeners.remove(event.name) != null;
	}

	@Override
	public String toString() {
		return "window[" + name + "]@" + Integer.toHexString(hashCode());
	}
}
