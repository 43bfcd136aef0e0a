package com.evdavex.stable.crypto;

import org.json.JSONObject;

/**
 * A JSON request body, with an optional key and value that travel with it untouched.
 */
public class JsonPayload {
	private final JSONObject json;
	private String key;
	private String value;

	public JsonPayload(JSONObject json) {
		this.json = json;
	}

	public void configure(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * The body as JSON text.
	 */
	@Override
	public String toString() {
		return json.toString();
	}
}
