package com.uzmap.pkg.uzcore.uzmodule;

import com.evdavex.stable.log.Logger;
import com.evdavex.stable.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The registry of the app's modules, filled from the module config: a JSON array of
 * {"name", "class"} entries, with an optional "delegate" (an ApplicationDelegate class) and
 * "refreshHeader" (a RefreshHeader class, by the entry's name).
 */
public class c {
	private static c instance;

	private final Hashtable<String, String> modules = new Hashtable<String, String>();
	private final Hashtable<String, String> headers = new Hashtable<String, String>();
	private final List<ApplicationDelegate> delegates = new ArrayList<ApplicationDelegate>();

	private c() {
	}

	public static synchronized c b() {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** True once the module config named at least one module. */
	public static boolean a() {
		return instance != null && !instance.modules.isEmpty();
	}

	public final void e(String json) throws Exception {
		if (StringUtils.isEmpty(json)) {
			return;
		}
		JSONArray list = new JSONArray(json);
		for (int n = 0; n < list.length(); n++) {
			JSONObject item = list.optJSONObject(n);
			if (item == null) {
				continue;
			}
			String name = item.optString("name");
			String cls = item.optString("class");
			if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(cls)) {
				modules.put(name, cls);
			}
			String delegate = item.optString("delegate");
			if (!StringUtils.isEmpty(delegate)) {
				Object obj = newInstance(delegate);
				if (obj instanceof ApplicationDelegate) {
					delegates.add((ApplicationDelegate) obj);
				}
			}
			String header = item.optString("refreshHeader");
			if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(header)) {
				headers.put(name, header);
			}
		}
	}

	/** The class of a module, or null. */
	public final String a(String name) {
		return name != null ? modules.get(name) : null;
	}

	public final List<ApplicationDelegate> c() {
		return delegates;
	}

	/** A new refresh header of the given name, or null when no module registered it. */
	public final RefreshHeader d(String name) {
		String cls = name != null ? headers.get(name) : null;
		Object obj = cls != null ? newInstance(cls) : null;
		return obj instanceof RefreshHeader ? (RefreshHeader) obj : null;
	}

	static Object newInstance(String cls) {
		try {
			return Class.forName(cls).newInstance();
		} catch (Throwable e) {
			Logger.logWarn("module class not found: " + cls);
		}
		return null;
	}
}
