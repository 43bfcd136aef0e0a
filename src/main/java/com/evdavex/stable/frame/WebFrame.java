/*
 * A container frame that holds one page view filling it and forwards loading, scripts, navigation,
 * lifecycle and layer-type calls to that view. attachView has to run before the view-backed calls:
 * most methods check for a null view and then do nothing or fall back, but reload, isAtTop,
 * isAtBottom and non-embedded addChildView use the view directly.
 */
package com.evdavex.stable.frame;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavex.stable.device3.DeviceInfo;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.webpage.FrameContainer;
import com.uzmap.pkg.uzcore.PageView;

public class WebFrame extends FrameContainer {
	/**
	 * Copied from AppEnv.density once when the class loads; later changes to AppEnv.density are
	 * not picked up.
	 */
	private static float screenDensity = AppEnv.density;

	private PageView webView;

	@Override
	public void loadUrl(String url, JsonWrapper2 data) {
		if (webView != null) {
			webView.loadUrl(url, data);
			// The frame is marked loaded only when a view exists to load into.
			setLoaded(true);
		}
	}

	@Override
	public int getLayerType() {
		// Above API 17 the layer type is read from and applied to the inner view; otherwise the
		// frame's own layer is used.
		if (DeviceInfo.sdkInt > Build.VERSION_CODES.JELLY_BEAN_MR1 && webView != null) {
			return ((View) webView).getLayerType();
		}
		return super.getLayerType();
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		if (DeviceInfo.sdkInt > Build.VERSION_CODES.JELLY_BEAN_MR1 && webView != null) {
			((View) webView).setLayerType(layerType, paint);
		} else {
			super.setLayerType(layerType, paint);
		}
	}

	@Override
	public boolean canGoBack() {
		if (webView != null) {
			return webView.canNavigateBack();
		}
		return false;
	}

	@Override
	public void runScript(String script, String callback) {
		if (webView != null) {
			webView.loadScript(script, callback, null);
		}
	}

	@Override
	public PageView getWebView() {
		return webView;
	}

	@Override
	public void attachView(PageView childView, String tag) {
		webView = childView;
		FrameLayout.LayoutParams params = LayoutUtils.newMatchFrameParams();
		((View) webView).setLayoutParams(params);
		addView((View) webView);
		setName(tag);
	}

	@Override
	public String getTitle() {
		if (webView != null) {
			// Returns the view's last loaded URL, or null when no view is attached.
			return webView.getLoadedUrl();
		}
		return null;
	}

	@Override
	public String getUrl() {
		if (webView != null) {
			// Returns the inner view's name; ViewFactory.createView sets that name to the tag.
			return webView.getName();
		}
		return null;
	}

	@Override
	protected void reload() {
		webView.reloadPage();
	}

	@Override
	protected boolean isAtTop() {
		return webView.getScrollY() == 0;
	}

	@Override
	protected boolean isAtBottom() {
		if (DeviceInfo.sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Before API 14 the content height is scaled by the stored density and compared with
			// the scroll offset plus the view height; e.g. a content height of 1000 at density 2
			// is at the bottom when scrollY + height equals 2000.
			return (int) (webView.getContentHeight() * screenDensity)
					== (webView.getScrollY() + webView.getHeight());
		} else {
			// From API 14 on, the view's own check for downward scrolling decides.
			return !webView.canScrollVertically(1);
		}
	}

	@Override
	public void reloadUrl() {
		if (webView != null) {
			String rurl = webView.getLoadedUrl();
			// A null loaded URL becomes an empty string before the reload.
			if (rurl == null) {
				rurl = "";
			}
			webView.loadUrl(rurl, (JsonWrapper2) null);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("frameh[");
		if (webView != null) {
			sb.append(webView.getName());
		} else {
			sb.append("null");
		}
		sb.append(']').append('@').append(Integer.toHexString(hashCode()));
		return sb.toString();
	}

	@Override
	public void onResume() {
		if (webView != null) {
			webView.resume();
		}
	}

	@Override
	public void onPause() {
		if (webView != null) {
			webView.pause();
		}
	}

	public WebFrame(Context context) {
		super(context);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (webView != null) {
			// The view is set active whatever the visible argument is.
			webView.setActive(true);
		}
	}

	@Override
	public void addChildView(View childView, boolean embedded, boolean fixed) {
		// Embedded children go straight into this frame; others go to the page view along with the
		// fixed flag.
		if (embedded) {
			this.addView(childView);
		} else {
			webView.addChild(childView, fixed);
		}

	}
}
