package com.evdavex.stable.refresh;

/**
 * Receives the events of a RefreshHeaderView (the script side of a refresh element).
 */
public interface RefreshCallback {
    void onForceRefresh();

    void onStateChanged(int state);

    void onRefreshing();

    void onRelease();

    void onPullDistance(int distance);
}
