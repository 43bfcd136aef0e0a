/*
 * Builds a page group view from settings recorded in a JSON parameter object and configures itself
 * from them when first attached to a window. setFrames also builds a FrameGroup right away from
 * the frames and the base URL it is given. loadFrameGroup later rebuilds one from all recorded
 * values with the host's base URL, names it, applies swipe and background, registers it with the
 * host and refreshes the pages. Page selection is reported to the listener set through
 * setListener.
 */
package com.evdavex.stable.webframe;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;

import com.evdavex.stable.bridge.FrameGroupSettings;
import com.evdavex.stable.frame.FrameItem;
import com.evdavex.stable.frame.FrameListener;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.PageGroupView;
import com.evdavex.stable.json.JsonObjectContext;
import com.evdavex.stable.module.FrameGroup;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.webpage.FrameHost;
import com.evdavex.stable.widget2.LockablePager;

public class WebFrameGroupView extends PageGroupView implements FrameGroupSettings
{

	/**
	 * Shared across instances; unnamed groups become frameGroup_0, frameGroup_1 and so on in
	 * creation order.
	 */
	static int frameCounter;
	private FrameHost config;
	private JsonWrapper params;
	private boolean loaded = false;
	private FrameListener listener;

	public WebFrameGroupView(Context context, FrameHost config)
	{
		super(context, config);
		this.config = config;
		this.params = new JsonWrapper();
		// Records a preload of 0 as the starting value, which later setPreload calls replace.
		setPreload(0);
	}

	private void loadFrameGroup()
	{
		if (loaded)
		{
			return;
		}
		loaded = true;
		ConfigInfo mConfig = config.getConfig();
		FrameGroup win = new FrameGroup(JsonObjectContext.wrap(params.getJson()));
		// A name is generated only when none was recorded, so calling setName before attachment
		// keeps the given name.
		if (StringUtils.isEmpty(win.name))
		{
			win.name = "frameGroup_" + frameCounter++;
		}
		win.setBaseUrl(config.getBaseUrl());
		win.applyDefaults(mConfig.appParams, mConfig.getFrameDefaults(), mConfig.getWindowDefaults());
		setPageName(win.name);
		setSwipeEnabled(win.scrollEnabled);
		if (win.hasBackground())
		{
			setBackground(win.getBackground(mConfig));
		}
		setFrameGroup(win);
		config.registerFrame(win.name, this);
		refreshPages();
	}

	@Override
	public FrameListener getListener()
	{
		return this.listener;
	}
	
	@Override
	protected boolean shouldInterceptPages()
	{
		return true;
	}

	@Override
	public void setIndex(int index)
	{
		params.putInt("index", index);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		loadFrameGroup();
	}

	@Override
	public void setName(String name)
	{
		params.put("name", name);
	}

	
	@Override
	public void setSwipeEnabled(boolean scrollEnabled)
	{
		super.setSwipeEnabled(scrollEnabled);
		params.putBoolean("scrollEnabled", scrollEnabled);
	}
	
	@Override
	public void setPreload(int preload)
	{
		params.putInt("preload", preload);
	}

	@Override
	public void setFrames(String baseUrl, List<FrameItem> frames)
	{
		// A null or empty list is ignored, so earlier frames stay recorded.
		if (frames == null || frames.size()==0)
		{
			return;
		}
		JSONArray array = new JSONArray();
		for (FrameItem frame : frames)
		{
			array.put(frame.asJSONObject());
		}
		params.put("frames", array);
		ConfigInfo mConfig = config.getConfig();
		FrameGroup win = new FrameGroup(JsonObjectContext.wrap(params.getJson()));
		win.setBaseUrl(baseUrl);
		win.applyDefaults(mConfig.appParams, mConfig.getFrameDefaults(), mConfig.getWindowDefaults());
		// Each call adds another listener. It reads the listener field only when a page is
		// selected, so setListener may be called later.
		addPageListener(new LockablePager.PageListener() {

			@Override
			public void onPageSelected(int index)
			{
				if (listener != null)
				{
					listener.onFrameChanged(index, getPageConfig(index).name);
				}
			}

		});
		setFrameGroup(win);
	}

	@Override
	public void navigate(int index, String url, boolean pageSwipe, boolean preload)
	{
		selectPage(index, url, pageSwipe, preload);
	}

	@Override
	public void setListener(FrameListener listener)
	{
		this.listener = listener;
	}
}
