package com.evdavex.stable.refresh;

/**
 * Told when a refresh view's state is set from outside: 0 normal (release), 2 refreshing.
 */
public interface OffsetListener {
    void onStateChanged(int state);
}
