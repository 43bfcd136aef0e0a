package com.uzmap.pkg.uzcore.uzmodule;

import com.evdavex.stable.animation2.ToastHelper;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.module.DialogModule;
import com.evdavex.stable.module.FrameEvent;
import com.evdavex.stable.module.FrameGroup;
import com.evdavex.stable.module.ItemJson;
import com.evdavex.stable.module.NodeEvent;
import com.evdavex.stable.module.ScriptModule;
import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.module2.ApiInvocation;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.webpage.PageFrame;
import com.uzmap.pkg.uzcore.a;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Runs the native calls of one page: the engine's own API ("api": windows, frames, frame groups,
 * events, refresh headers, progress and toasts) and the methods of the app's modules, which take
 * the call as their only argument.
 */
public class b {
	/** The module name of the engine's own API. */
	public static final String API = "api";

	private final a page;
	private final Hashtable<String, Object> modules = new Hashtable<String, Object>();
	private boolean debug;
	private String widgetDir;

	public b(a page) {
		this.page = page;
	}

	/** Sets the page up for the widget in the given directory. */
	public final void a(boolean debug, String widgetDir) {
		this.debug = debug;
		this.widgetDir = widgetDir;
	}

	/** The page goes away: the module objects of the page are dropped. */
	public final void a() {
		modules.clear();
	}

	/** A new document started in the page. */
	public final void b() {
		if (debug) {
			Logger.logDebug("native", "page started in " + widgetDir);
		}
	}

	/** The class of a module of the app, or null when there is none of that name. */
	public final String b(String name) {
		return c.b().a(name);
	}

	/** Runs one call; the result goes back through the call's callback. */
	public final Object a(String module, String method, UZModuleContext call) {
		if (StringUtils.isEmpty(module) || API.equals(module)) {
			return runApi(method, call);
		}
		return runModule(module, method, call);
	}

	private Object runModule(String module, String method, UZModuleContext call) {
		Object target = modules.get(module);
		if (target == null) {
			String cls = c.b().a(module);
			target = cls != null ? c.newInstance(cls) : null;
			if (target == null) {
				error(call, "module " + module + " not found");
				return null;
			}
			modules.put(module, target);
		}
		try {
			Method m = target.getClass().getMethod(method, UZModuleContext.class);
			return m.invoke(target, call);
		} catch (NoSuchMethodException e) {
			error(call, "method " + module + "." + method + " not found");
		} catch (Exception e) {
			Logger.logException("module call " + module + "." + method, e);
			error(call, String.valueOf(e.getCause() != null ? e.getCause() : e));
		}
		return null;
	}

	private Object runApi(String method, UZModuleContext call) {
		com.uzmap.pkg.uzcore.c window = window();
		if (window == null || method == null) {
			return null;
		}
		com.uzmap.pkg.uzcore.b core = window.getCore();
		String json = call.toString();
		String apiName = call.optString("apiMethodName");
		if (!StringUtils.isEmpty(apiName)) {
			// the mini-program style APIs, by name
			ApiInvocation invocation = new ApiInvocation(json, call.getDelegate());
			if (apiName.endsWith("Sync")) {
				return window.getModuleDispatcher().dispatchSync(invocation);
			}
			window.getModuleDispatcher().dispatch(invocation);
			return null;
		}
		switch (method) {
		case "openWin": {
			WindowFrame args = new WindowFrame(call, call.getDelegate());
			if (StringUtils.isEmpty(args.name)) {
				error(call, "name is empty");
				return null;
			}
			args.setBaseUrl(baseUrl(window));
			core.openWindow(args);
			return null;
		}
		case "closeWin": {
			String name = call.optString("name");
			core.closeWindow(StringUtils.isEmpty(name) ? window : core.findWindow(name));
			return null;
		}
		case "closeToWin":
			core.closeToWindow(call.optString("name"));
			return null;
		case "openFrame": {
			WindowFrame args = new WindowFrame(call, call.getDelegate());
			if (StringUtils.isEmpty(args.name)) {
				error(call, "name is empty");
				return null;
			}
			args.setBaseUrl(baseUrl(window));
			window.openFrame(args);
			return null;
		}
		case "closeFrame": {
			String name = call.optString("name");
			window.closeFrame(StringUtils.isEmpty(name) ? page.a() : name);
			return null;
		}
		case "setFrameAttr":
			window.setFrameAttr(new WindowFrame(call, call.getDelegate()));
			return null;
		case "openFrameGroup": {
			FrameGroup args = new FrameGroup(call, call.getDelegate());
			if (StringUtils.isEmpty(args.name)) {
				error(call, "name is empty");
				return null;
			}
			args.setBaseUrl(baseUrl(window));
			window.openFrameGroup(args);
			return null;
		}
		case "setFrameGroupIndex":
			window.setFrameGroupIndex(call.optString("name"), call.optInt("index"),
					call.optBoolean("scroll", false), call.optBoolean("reload", false));
			return null;
		case "closeFrameGroup":
			window.closeFrameGroup(call.optString("name"));
			return null;
		case "addEventListener": {
			FrameEvent event = new FrameEvent(json, call.getDelegate());
			page.b(event);
			return null;
		}
		case "removeEventListener":
			page.a(new FrameEvent(json, call.getDelegate()));
			return null;
		case "sendEvent": {
			FrameEvent event = new FrameEvent(json, call.getDelegate());
			if (!event.isInvalid()) {
				window.dispatchEvent(event.name, event.extra, false);
			}
			return null;
		}
		case "execScript": {
			ScriptModule args = new ScriptModule(json, call.getDelegate());
			com.uzmap.pkg.uzcore.c target = StringUtils.isEmpty(args.name) ? window
					: core.findWindow(args.name);
			if (target != null && !StringUtils.isEmpty(args.script)) {
				target.execScript(args.frameName, args.script);
			}
			return null;
		}
		case "setRefreshHeaderInfo": {
			PageFrame frame = page.G();
			if (frame != null) {
				frame.applyModuleContext(new NodeEvent(json, call.getDelegate()), false);
			}
			return null;
		}
		case "refreshHeaderLoading":
			if (page.G() != null) {
				page.G().startRefresh();
			}
			return null;
		case "refreshHeaderLoadDone":
			if (page.G() != null) {
				page.G().stopRefresh();
			}
			return null;
		case "showProgress": {
			DialogModule args = new DialogModule(json, call.getDelegate());
			window.showLoading(args.style, args.title, args.text, args.modal);
			return null;
		}
		case "hideProgress":
			window.hideLoading();
			return null;
		case "setNavBarAttr":
			if (window.getNavigationBar() != null) {
				window.getNavigationBar().applyOptions(call);
				if (!call.isNull("hidden")) {
					window.getNavigationBar().setHidden(call.optBoolean("hidden"), call.optBoolean("animated"));
				}
			}
			return null;
		case "setTabBarAttr":
			if (window.getTabBar() != null) {
				window.getTabBar().applyJsonConfig(call);
				if (!call.isNull("hidden")) {
					window.getTabBar().setHidden(call.optBoolean("hidden"), call.optBoolean("animated"));
				}
			}
			return null;
		case "setTabBarItem":
			if (window.getTabBar() != null) {
				window.getTabBar().applyItemJson(new ItemJson(json, call.getDelegate()));
			}
			return null;
		case "toast": {
			ToastHelper.ToastOptions options = new ToastHelper.ToastOptions(false);
			options.text = call.optString("msg");
			options.duration = call.optInt("duration", 2000);
			String location = call.optString("location", "bottom");
			// ToastHelper's positions: 2 top, 1 middle, others bottom
			options.gravity = "top".equals(location) ? 2 : "middle".equals(location) ? 1 : 0;
			window.attachFeature(options);
			return null;
		}
		}
		error(call, "api." + method + " is not supported");
		return null;
	}

	/** Relative URLs of a call resolve against the calling page's URL (its window's, before one). */
	private String baseUrl(com.uzmap.pkg.uzcore.c window) {
		String url = page.k();
		return !StringUtils.isEmpty(url) ? url : window.getBaseUrl();
	}

	private com.uzmap.pkg.uzcore.c window() {
		Object host = page.t();
		return host instanceof com.uzmap.pkg.uzcore.c ? (com.uzmap.pkg.uzcore.c) host : null;
	}

	private static void error(UZModuleContext call, String msg) {
		JsonWrapper err = new JsonWrapper();
		err.put("msg", msg);
		call.error(err.getJson());
	}
}
