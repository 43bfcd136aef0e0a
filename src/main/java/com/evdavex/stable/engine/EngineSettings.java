package com.evdavex.stable.engine;

import org.json.JSONObject;

/**
 * The options of a web engine, from the config's engineOptions.
 */
public class EngineSettings {
	private JSONObject options = new JSONObject();

	public void setOptions(JSONObject options) {
		this.options = options != null ? options : new JSONObject();
	}

	public boolean getBoolean(String name, boolean byDefault) {
		return options.optBoolean(name, byDefault);
	}
}
