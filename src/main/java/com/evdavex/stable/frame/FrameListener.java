package com.evdavex.stable.frame;

/**
 * Told when a frame group shows another frame.
 */
public interface FrameListener {

	void onFrameChanged(int index, String name);
}
