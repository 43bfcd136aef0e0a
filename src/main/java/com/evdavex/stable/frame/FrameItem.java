package com.evdavex.stable.frame;

import org.json.JSONObject;

/**
 * One object of a frame's or frame group's options (a frame of the list, the headers, the page
 * parameters).
 */
public interface FrameItem {

	JSONObject asJSONObject();

	String toJsonString();
}
