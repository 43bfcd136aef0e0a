package com.evdavex.stable.webpage;

import com.uzmap.pkg.uzcore.a;

/**
 * Told when a page of the window fails to load.
 */
public interface FrameLoadListener {

	void onLoadError(a page, String url);
}
