package com.evdavex.stable.bridge;

import android.view.View;

/**
 * A touch listener with state that can be cleared.
 */
public interface ResettableTouchListener extends View.OnTouchListener {

    void reset();
}
