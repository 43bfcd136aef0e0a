package com.evdavex.stable.update2;

/**
 * A question the update run asks (may this patch be downloaded?); whoever answers calls onResult.
 */
public abstract class ActionEvent {
    public abstract void onResult(boolean accepted);
}
