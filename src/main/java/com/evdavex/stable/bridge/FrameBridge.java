package com.evdavex.stable.bridge;

import com.evdavex.stable.frame.FrameItem;
import com.evdavex.stable.frame.FrameSettings;

/**
 * The calls a page run by a web engine makes into its window: API calls by id or by name, events,
 * and the frames and frame groups of its layout.
 */
public abstract class FrameBridge {

	public abstract Object callWithParams(int id, FrameItem params);

	public abstract Object callNamedWithParams(String module, String method, FrameItem params);

	public abstract Object call(int id);

	public abstract Object call(String name);

	public abstract Object callNamed(String module, String method);

	public abstract void sendEvent(String type, Object info, boolean asSystem);

	public abstract FrameSettings createFrame(FrameItem parent);

	public abstract FrameGroupSettings createFrameGroup(FrameItem parent);

	public abstract void handleDefault(String name, String content);
}
