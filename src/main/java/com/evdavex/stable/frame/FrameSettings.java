package com.evdavex.stable.frame;

/**
 * The options of a frame that a page puts in its layout: what it loads and how it scrolls.
 */
public interface FrameSettings {

	void setName(String name);

	void setUrl(String url);

	void setData(String content);

	void setHeaders(FrameItem headers);

	void setPageParam(FrameItem pageParam);

	void setProgress(FrameItem progress);

	void setCustomRefreshHeader(String header);

	void setOverScrollMode(String mode);

	void setBounces(boolean enabled);

	void setAvm(boolean enabled);

	void setHScrollBarEnabled(boolean enabled);

	void setVScrollBarEnabled(boolean enabled);

	void setScaleEnabled(boolean enabled);

	void setAllowEdit(boolean allow);

	void setReload(boolean reload);

	void setReserved(boolean bounceBack);
}
