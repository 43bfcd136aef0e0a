package com.uzmap.pkg.openapi;

import com.uzmap.pkg.uzcore.a;

/**
 * A page as code outside the engine is handed it.
 */
public class WebViewProvider {
	private final a page;

	public WebViewProvider(a page) {
		this.page = page;
	}
}
