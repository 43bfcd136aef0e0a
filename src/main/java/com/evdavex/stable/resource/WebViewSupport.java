package com.evdavex.stable.resource;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the device can show web pages at all.
 */
final class WebViewSupport {

	private WebViewSupport() {
	}

	static boolean isEnabled(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
	}
}
