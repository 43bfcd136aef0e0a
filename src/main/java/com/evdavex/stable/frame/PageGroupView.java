package com.evdavex.stable.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.a;

import com.evdavex.stable.animation2.CompatHelper;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.module.FrameGroup;
import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.webpage.FrameHost;
import com.evdavex.stable.webpage.PageContainer;
import com.evdavex.stable.webpage.PageFrame;

/**
 * 可容纳多个窗口的容器
 * 
 */
public class PageGroupView extends PageContainer {
	private FrameHost pageSource;
	private Context hostContext;

	public PageGroupView(Context context, FrameHost pconfig) {
		super(context);
		hostContext = context;
		pageSource = pconfig;
		if (AppEnv.debuggable) {
			CompatHelper.setLayerTypeSafe(this, LAYER_TYPE_SOFTWARE);
		}
	}
	@Override
	public String toString() {
		final String clsName = "group";
		return clsName + "[" + getPageName() + "]@"
				+ Integer.toHexString(hashCode());
	}
	public void setFrameGroup(FrameGroup fg) {
		this.setPageConfig(fg);
	}
	private boolean reloadFlag;
	private void switchPage(int originIndex, int targetIndex) {
		PageFrame nextFrame = getPage(targetIndex);
		a webView = nextFrame.getWebView();
		webView.b(View.VISIBLE);

		if (originIndex != targetIndex) {
			PageFrame currentFrame = getPage(originIndex);
			a previousWebView = currentFrame.getWebView();
			previousWebView.b(View.INVISIBLE);
		}
	}
	@Override
	public PageFrame createPage(WindowFrame window) {
		ConfigInfo config = pageSource.getConfig();
		boolean enabledUserAgent = config.userAgentEnabled;
		if (window != null) {
			enabledUserAgent = window.isUserAgentEnabled(enabledUserAgent);
		}
		UZWebView engine = ViewFactory.createView(hostContext,
				pageSource, 3, window.name, enabledUserAgent);
		window.webView = engine;
		engine.a(window.pageParam);

		engine.f(reloadFlag);
		engine.setHorizontalScrollBarEnabled(window.isHScrollBarEnabled(config.hScrollBarEnabled));
		engine.setVerticalScrollBarEnabled(window.isVScrollBarEnabled(config.vScrollBarEnabled));
		engine.setOverScrollMode(window.overScrollMode);
		engine.a(window.allowEdit);
		String initScript = window.getCustomRefreshHeader(config.customRefreshHeader);
		PageFrame handler = ViewFactory.createHandler(getContext(),
				engine, initScript);
		handler.setLayoutParams(LayoutUtils.newViewGroupParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		handler.setRefreshOptions(window.refreshOptions);
		boolean canPullRefresh = config.bounces;
		if (!window.isNull("bounces"))
			canPullRefresh = window.bounces;
		handler.setCanPull(canPullRefresh);
		if (window.hasBackground()) {
			handler.setBackground(window.getBackground(config));
		}
		engine.b();
		engine.d(window.scaleEnabled);
		engine.e(window.avm);
		return handler;
	}
	@Override
	public void animatePage(final int start, final int end, long delay) {
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (PageGroupView.this.getPageCount() == 0) {
					return;
				}
				int newIndex = end;
				a webView = PageGroupView.this.getPage(newIndex)
						.getWebView();
				JsonWrapper info = buildResultInfo(webView.a(), newIndex);
				PageGroupView.this.pageConfig.success(info.getJson(), false);
				if (!PageGroupView.this.shouldInterceptPages()) {
					UZCoreUtil.hideSoftKeyboard(hostContext,
							webView.J());
					int h = webView.getScrollY();
					webView.scrollTo(0, h + 1);
					webView.scrollTo(0, h);

					if (!isLayoutPending()) {
						PageGroupView.this.requestLayout();
					}

				}
			}
		}, delay);
		switchPage(start, end);
	}

	private JsonWrapper buildResultInfo(String name,
			int index) {
		JsonWrapper json = new JsonWrapper();
		json.put("name", name);
		json.putInt("index", index);
		return json;
	}
}
