package com.evdavex.stable.frame;

import com.evdavex.stable.util.IoUtils;

/**
 * Scripts the engine serves to pages from its own assets.
 */
public final class BuiltinScripts {

	private BuiltinScripts() {
	}

	/** web-vitals.js, or null when the app does not ship it. */
	public static byte[] loadVitalsMin() {
		try {
			return IoUtils.readBytes(IoUtils.openAsset("web-vitals.js"));
		} catch (Exception e) {
			return null;
		}
	}
}
