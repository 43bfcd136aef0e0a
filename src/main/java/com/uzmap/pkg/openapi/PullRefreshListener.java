package com.uzmap.pkg.openapi;

/**
 * Told how the pull-to-refresh of a page goes.
 */
public interface PullRefreshListener {

	void onStateChange(int state);

	void onRefreshing();

	void onForceRefresh();

	void onRelease();
}
