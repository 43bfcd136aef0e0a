package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Base of the application delegates a module registers: told of the app's and the activity's
 * lifecycle. Each callback does nothing unless the module overrides it.
 */
public abstract class ApplicationDelegate {

	/** Also created in the app's other processes. */
	public boolean supportMulti() {
		return false;
	}

	public void attachBaseContext(Context context) {
	}

	public void onApplicationCreate(Context context, AppInfo info) {
	}

	public void onActivityCreate(Activity activity, AppInfo info) {
	}

	public void onActivityResume(Activity activity) {
	}

	public void onActivityResume(Activity activity, AppInfo info) {
	}

	public void onActivityPause(Activity activity) {
	}

	public void onActivityPause(Activity activity, AppInfo info) {
	}

	public void onActivityFinish(Activity activity) {
	}

	public void onActivityFinish(Activity activity, AppInfo info) {
	}

	public void onConfigurationChanged(Configuration config) {
	}
}
