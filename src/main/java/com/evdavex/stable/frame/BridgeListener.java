package com.evdavex.stable.frame;

/**
 * Told when the app comes into view or leaves it.
 */
public interface BridgeListener {

	void onVisibilityChanged(boolean visible);
}
