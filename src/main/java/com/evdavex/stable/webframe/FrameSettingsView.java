/*
 * Collects frame settings into a JSON parameter object and builds the web view and its page
 * container the first time this view is attached to a window. Most setters only record a value, so
 * they take effect only if called before attachment. setData, setUrl, setReload, setAllowEdit and
 * setScaleEnabled also pass the value to the view once loadContent has created it. loadContent
 * merges the recorded values with app-wide defaults from the FrameHost config and registers the
 * page with the host under its name.
 */
package com.evdavex.stable.webframe;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavex.stable.frame.FrameItem;
import com.evdavex.stable.frame.FrameSettings;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.ViewFactory;
import com.evdavex.stable.json.JsonObjectContext;
import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.webpage.FrameHost;
import com.evdavex.stable.webpage.PageFrame;

public class FrameSettingsView extends FrameLayout implements FrameSettings
{

	private final FrameHost config;
	private JsonWrapper params;
	private com.uzmap.pkg.uzcore.a webView;
	/**
	 * Set by the first loadContent, so a later re-attachment does not build a second view.
	 */
	private boolean loaded = false;

	public FrameSettingsView(Context context, FrameHost config)
	{
		super(context);
		this.config = config;
		this.params = new JsonWrapper();
	}

	@Override
	public void setReserved(boolean bounceBack)
	{
	}

	@Override
	public void setProgress(FrameItem progress)
	{
		// Setting a progress item also records showProgress as true.
		params.putBoolean("showProgress", true);
		params.put("progress", progress.asJSONObject());
	}

	@Override
	public void setName(String name)
	{
		params.put("name", name);
	}

	@Override
	public void setCustomRefreshHeader(String drawablePath)
	{
		params.put("customRefreshHeader", drawablePath);
	}

	@Override
	public void setData(String content)
	{
		// Null or empty content is ignored and leaves any earlier data in place.
		if (!StringUtils.isEmpty(content))
		{
			params.put("data", content);
			if (this.webView != null)
			{
				this.webView.a((String) null, content, (String) null);
			}
		}
	}

	@Override
	public void setUrl(String url)
	{
		if (!StringUtils.isEmpty(url))
		{
			params.put("url", url);
			if (this.webView != null)
			{
				this.webView.a(url, (JsonWrapper2) null);
			}
		}
	}

	@Override
	public void setOverScrollMode(String mode)
	{
		params.put("overScrollMode", mode);
	}

	@Override
	public void setBounces(boolean enabled)
	{
		params.putBoolean("bounces", enabled);
	}

	@Override
	public void setAvm(boolean enabled)
	{
		params.putBoolean("avm", enabled);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		loadContent();
	}

	@Override
	public void setHScrollBarEnabled(boolean enabled)
	{
		params.putBoolean("hScrollBarEnabled", enabled);
	}

	@Override
	public void setHeaders(FrameItem headers)
	{
		params.put("headers", headers.asJSONObject());
	}

	@Override
	public void setReload(boolean reload)
	{
		params.putBoolean("reload", reload);
		// A false value is only recorded; a reload is requested only for true on an existing view.
		if (this.webView != null && reload)
		{
			this.webView.reload();
		}
	}

	@Override
	public void setAllowEdit(boolean allow)
	{
		params.putBoolean("allowEdit", allow);
		if (this.webView != null)
		{
			this.webView.a(allow);
		}
	}

	@Override
	public void setPageParam(FrameItem pageParam)
	{
		params.put("pageParam", pageParam.toJsonString());
	}

	@Override
	public void setVScrollBarEnabled(boolean enabled)
	{
		params.putBoolean("vScrollBarEnabled", enabled);
	}

	private void loadContent()
	{
		if (loaded)
		{
			return;
		}
		loaded = true;
		ConfigInfo appConfig = config.getConfig();
		WindowFrame win = new WindowFrame(JsonObjectContext.wrap(params.getJson()));
		win.setBaseUrl(config.getBaseUrl());
		// Called before any win value is read, so the reads below see the defaults it applies.
		win.applyDefaults(appConfig.appParams, appConfig.getFrameDefaults(), appConfig.getWindowDefaults());
		boolean reportProgress = win.shouldReportProgress(appConfig.reportProgress);
		com.uzmap.pkg.uzcore.UZWebView webView = ViewFactory.createView(getContext(), config, 2, win.name, reportProgress);
		webView.a(win.pageParam);
		webView.setHorizontalScrollBarEnabled(win.isHScrollBarEnabled(appConfig.hScrollBarEnabled));
		webView.setVerticalScrollBarEnabled(win.isVScrollBarEnabled(appConfig.vScrollBarEnabled));
		webView.setOverScrollMode(win.overScrollMode);
		webView.a(win.allowEdit);
		String refreshHeader = win.getCustomRefreshHeader(appConfig.customRefreshHeader);
		PageFrame page = ViewFactory.createHandler(getContext(), webView, refreshHeader);
		page.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		page.setRefreshOptions(win.refreshOptions);
		// The frame's own bounces value wins only when it was set; otherwise the app-wide value is
		// used. For example, setBounces(false) disables pulling even if the app enables it.
		page.setCanPull(win.isNull("bounces") ? appConfig.bounces : win.bounces);
		if (win.hasProgress())
		{
			page.applyHeader(win.progress);
			page.setVisibility(View.INVISIBLE);
		}
		if (win.hasBackground())
		{
			page.setBackground(win.getBackground(appConfig));
		}
		else
		{
			page.setBackground(appConfig.getBackground());
		}
		addView(page);
		webView.b();
		webView.d(win.scaleEnabled);
		webView.e(win.avm);
		config.registerFrame(win.name, page);
		String initUrl = win.url;
		String initData = win.data;
		// Without inline data the URL is loaded with the recorded headers; with data, the URL is
		// passed alongside it and the headers are not used.
		if (StringUtils.isEmpty(initData))
		{
			webView.a(initUrl, win.headers);
		}
		else
		{
			webView.a(initUrl, initData, (String) null);
		}
		// Stored last, so the setters start forwarding to the view only after setup has finished.
		this.webView = webView;
	}

	@Override
	public void setScaleEnabled(boolean enabled)
	{
		params.putBoolean("scaleEnabled", enabled);
		if (webView != null)
		{
			webView.d(enabled);
		}
	}
}
