package com.evdavex.stable.update2;

/**
 * Told of the update the report server offers.
 */
public interface EventHandler {
    void onEvent(UpdateState state);
}
