/*
 * A script component named scroll-view that builds ScrollView2 views and maps the scrollTo,
 * scrollToX and scrollToY script methods onto them. It turns event attributes into flags on a
 * dispatcher and a refresher, each created on demand per view. All views share one
 * ScrollViewPropertyMapper, which also performs animated and view-targeted scrolls.
 */
package com.evdavex.stable.scroll;

import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

public class ScrollViewComponent extends ViewComponent2<ScrollView2> {
	private static String[] methodNames = {"scrollTo", "scrollToX", "scrollToY"};
	private final ScrollViewPropertyMapper scroller;

	public ScrollViewComponent(final ModuleContext moduleContext) {
		super(moduleContext);
		this.scroller = new ScrollViewPropertyMapper(moduleContext);
	}

	private void setBottomEventEnabled(ScrollView2 holder, boolean enable) {
		ScrollEventDispatcher controller = getScrollController(holder);
		controller.setBottomEventEnabled(enable);
	}

	private void setTopEventEnabled(ScrollView2 holder, boolean enable) {
		ScrollEventDispatcher controller = getScrollController(holder);
		controller.setTopEventEnabled(enable);
	}

	@Override
	public ScrollViewPropertyMapper getAccessor(ScrollView2 host2) {
		return scroller;
	}

	@Override
	public final Object getBridgeObject() {
		return ViewUtils.buildJsMethodProxy(methodNames);
	}

	private void scrollToYOffset(ScrollView2 host, final JsonMap config) {
		// The y value goes through StyleResolver.floatToPx and is truncated to int; animated
		// defaults to true and sets the view's smooth scrolling.
		int y = (int) StyleResolver.floatToPx(config.getNumber("y").floatValue());
		boolean animated = config.getBoolean("animated", true).booleanValue();
		host.setSmoothScrolling(animated);
		host.scrollToPosition(0, y);
	}

	private int parsePosition(final String position) {
		// Only the exact string upper scrolls to the top; any other value goes to the bottom.
		if (!position.equals("upper")) {
			return View.FOCUS_DOWN;
		}
		return View.FOCUS_UP;
	}

	@Override
	public Object handleCustomMethod(ScrollView2 holder, String key, JsonMap args, JsEmitter callback) {
		// Unknown keys are ignored, and every call returns null.
		switch (key) {
			case "scrollTo":
				scrollToPosition(holder, args);
				break;
			case "scrollToX":
				scrollToXOffset(holder, args);
				break;
			case "scrollToY":
				scrollToYOffset(holder, args);
		}
		return null;
	}

	@Override
	public ScrollView2 createView(final JsonMap attrs) {
		ScrollView2 viewGroup = new ScrollView2(scroller);
		// scroll-x set to true switches the view to mode 0; absent or false keeps the view's
		// default mode.
		Boolean scrollable = attrs.getBooleanOrNull("scroll-x");
		if ((scrollable != null ? scrollable.booleanValue() : false)) {
			viewGroup.setMode(0);
		}
		return viewGroup;
	}

	private void setScrollEventEnabled(ScrollView2 holder, boolean enable) {
		ScrollEventDispatcher controller = getScrollController(holder);
		controller.setScrollEventEnabled(enable);
	}

	private void scrollToXOffset(ScrollView2 host, final JsonMap config) {
		int x = (int) StyleResolver.floatToPx(config.getNumber("x").floatValue());
		boolean smooth = config.getBoolean("animated", true);
		host.setSmoothScrolling(smooth);
		host.scrollToPosition(x, 0);
	}

	private void setRefresherRestoring(ScrollView2 host, boolean refresherRestoring) {
		RefresherState refresher = getRefresher(host);
		refresher.setRestoreEnabled(refresherRestoring);
	}

	private ScrollEventDispatcher getScrollController(ScrollView2 holder) {
		// The dispatcher is created on first use and stored on the view, so later attributes
		// change the same instance.
		ScrollEventDispatcher controller = holder.getOnScrollListener();
		if (controller == null) {
			controller = new ScrollEventDispatcher(getHost(), holder);
			holder.setOnScrollListener(controller);
		}
		return controller;
	}

	@Override
	public void handleCustomAttr(String key, ScrollView2 holder, String eventName, boolean enabled) {
		// Dispatch is on the event name; unmatched names go to the base class together with the
		// original key.
		switch (eventName) {
			case "scroll":
				this.setScrollEventEnabled(holder, enabled);
				break;
			case "refresherrefresh":
				this.setRefresherRefreshing(holder, enabled);
				break;
			case "refresherrestore":
				this.setRefresherRestoring(holder, enabled);
				break;
			case "scrolltolower":
				this.setBottomEventEnabled(holder, enabled);
				break;
			case "scrolltoupper":
				this.setTopEventEnabled(holder, enabled);
				break;
			default:
				super.handleCustomAttr(key, holder, eventName, enabled);
		}
	}

	private void scrollToPosition(ScrollView2 host, final JsonMap control) {
		// Precedence is position, then view, then x and y; animated defaults to true and also sets
		// the view's smooth scrolling.
		boolean animated = control.getBoolean("animated", true);
		host.setSmoothScrolling(animated);
		String position = control.getString("position");
		if (!StringUtils.isEmpty(position)) {
			// Animated edge and offset scrolls are posted through the mapper, while immediate ones
			// call the view directly.
			if (animated) {
				ScrollViewPropertyMapper.postScrollStart(host, parsePosition(position));
			} else {
				host.scrollByDirection(parsePosition(position));
			}
			return;
		}
		String view = control.getString("view");
		if (!StringUtils.isEmpty(view)) {
			scroller.scrollToView(host, view, animated);
		} else {
			// A missing x or y defaults to 0 before conversion.
			int x = (int) StyleResolver.floatToPx(control.getNumber("x", 0.0F).floatValue());
			int y = (int) StyleResolver.floatToPx(control.getNumber("y", 0.0F).floatValue());
			if (animated) {
				ScrollViewPropertyMapper.postScrollTo(host, x, y);
			} else {
				host.scrollToPosition(x, y);
			}
		}
	}

	private void setRefresherRefreshing(ScrollView2 host, boolean refresherRefreshing) {
		RefresherState refresher = getRefresher(host);
		refresher.setRefreshEnabled(refresherRefreshing);
	}

	private RefresherState getRefresher(ScrollView2 host) {
		// This uses the same lazy creation as the dispatcher, so the refresh and restore flags
		// land on one RefresherState per view.
		RefresherState refresher = host.getRefresher();
		if (refresher == null) {
			refresher = new RefresherState(getHost(), host);
			host.setRefresher(refresher);
		}
		return refresher;
	}

	@Override
	public String getName() {
		return "scroll-view";
	}
}
