package com.evdavex.stable.config;

import com.evdavex.stable.log.Logger;

/**
 * Puts the build settings in force when the engine starts: a loader build (the debugging one)
 * runs with debug logging.
 */
public final class ConfigRuntime {

	private ConfigRuntime() {
	}

	public static void init() {
		Logger.setDebugMode(AppConfig.isLoader());
	}
}
