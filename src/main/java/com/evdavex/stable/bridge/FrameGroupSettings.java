package com.evdavex.stable.bridge;

import java.util.List;

import com.evdavex.stable.frame.FrameItem;
import com.evdavex.stable.frame.FrameListener;

/**
 * The options of a frame group that a page puts in its layout.
 */
public interface FrameGroupSettings {

	void setName(String name);

	void setIndex(int index);

	void setPreload(int preload);

	void setSwipeEnabled(boolean enabled);

	void setFrames(String baseUrl, List<FrameItem> frames);

	/** Shows a frame, loading the URL when one is given. */
	void navigate(int index, String url, boolean pageSwipe, boolean reload);

	FrameListener getListener();

	void setListener(FrameListener listener);
}
