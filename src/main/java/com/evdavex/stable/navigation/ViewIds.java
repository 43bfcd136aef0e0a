package com.evdavex.stable.navigation;

import android.view.View;

/**
 * Ids for the views of the bars, unique in the app.
 */
final class ViewIds {

	private ViewIds() {
	}

	static int obtain(View view) {
		return View.generateViewId();
	}
}
