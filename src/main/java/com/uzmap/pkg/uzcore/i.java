package com.uzmap.pkg.uzcore;

/**
 * Names of the page events the engine itself raises.
 */
public final class i {

	private i() {
	}

	/** The page's window was covered or closed. */
	public static boolean a(String name) {
		return "viewdisappear".equals(name);
	}

	/** The page was scrolled to its bottom. */
	public static boolean c(String name) {
		return "scrolltobottom".equals(name);
	}

	/** The page's window came to the front. */
	public static boolean e(String name) {
		return "viewappear".equals(name);
	}
}
