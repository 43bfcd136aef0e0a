package com.evdavex.stable.refresh;

import android.content.res.Resources;

/**
 * A pull-to-refresh header or footer that a RefreshLayout moves and tells about the pull.
 */
public interface RefreshView {
    /** Height used when a header has not been measured and sets none: 50dp, in pixels. */
    int DEFAULT_HEADER_HEIGHT = Math.round(50 * Resources.getSystem().getDisplayMetrics().density);
    /** Height used when a footer has not been measured and sets none: 50dp, in pixels. */
    int DEFAULT_FOOTER_HEIGHT = Math.round(50 * Resources.getSystem().getDisplayMetrics().density);

    /** 0 normal, 1 pulled past the threshold. */
    void onStateChanged(int state);

    int getHeaderHeight();

    /** A refresh was started by code, not by a pull. */
    void onForceRefresh();

    void onRefreshing();

    void onRelease();

    /** The current pull offset in pixels (negative for a header). */
    void onPullDistance(int distance);

    /** How far it must be pulled to refresh; 0 or less for the default. */
    int getPullThreshold();

    void addOffsetListener(OffsetListener listener);
}
