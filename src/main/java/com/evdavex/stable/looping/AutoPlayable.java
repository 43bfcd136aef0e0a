package com.evdavex.stable.looping;

/**
 * A pager an auto-play timer moves on, one page per tick.
 */
public interface AutoPlayable {
    /**
     * @param flag whether the move uses the pager's own duration and easing
     */
    void onAutoPlayTick(boolean flag);
}
