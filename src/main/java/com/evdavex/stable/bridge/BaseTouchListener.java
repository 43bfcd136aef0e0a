package com.evdavex.stable.bridge;

import android.view.View;

/**
 * A touch listener that a view's TouchListener hands every touch to.
 */
public abstract class BaseTouchListener implements View.OnTouchListener {
}
