package com.evdavex.stable.device2;

/**
 * Told when the soft keyboard shows, hides or changes height.
 */
public interface KeyboardListener {
    void onKeyboardChanged(KeyboardEvent event);
}
