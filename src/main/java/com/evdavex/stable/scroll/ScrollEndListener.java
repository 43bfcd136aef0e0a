package com.evdavex.stable.scroll;

/**
 * 轻触监听：told when the scroller is tapped (a short touch that did not scroll).
 */
interface ScrollEndListener {
	void onTap();
}
