package com.evdavex.stable.frame;

/**
 * Whether the app runs as a test build: a debuggable app reports to the test environment.
 */
public final class AvailabilityCheck {

	private AvailabilityCheck() {
	}

	public static boolean passes() {
		return AppEnv.debuggable;
	}
}
