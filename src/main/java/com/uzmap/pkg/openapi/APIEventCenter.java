package com.uzmap.pkg.openapi;

import android.content.Context;

/**
 * Where code outside the engine meets the app's pages; it knows the app's context from the
 * engine's start.
 */
public final class APIEventCenter {
	private static Context appContext;

	private APIEventCenter() {
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
